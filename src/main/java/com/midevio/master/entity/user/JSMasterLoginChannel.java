/*
 * Holds what a channel returned about its login and turns it into the verify request's parameter
 * map.
 */
package com.midevio.master.entity.user;

import android.content.Context;

import com.midevio.master.http.JSMasterHttp;

import java.util.Map;

/**
 * Login-verify request: what the channel said of its user, with the common fields.
 */
public class JSMasterLoginChannel {
    private Context context;
    private String channelId;
    private Map<String, String> platformInfo;

    public JSMasterLoginChannel(Context context, String channelId, Map<String, String> platformInfo) {
        this.context = context;
        this.channelId = channelId;
        this.platformInfo = platformInfo;
    }

    public Map<String, Object> build() {
        Map<String, Object> params = JSMasterHttp.commonParams(context);
        params.put("channel_id", channelId);
        // Channel fields are added after channel_id and the common fields, so any of them with the
        // same key wins. A null map adds nothing.
        if (platformInfo != null) {
            params.putAll(platformInfo);
        }
        return params;
    }
}
