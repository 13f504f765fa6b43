/*
 * Holds the context and channel id for one activation request and turns them into that request's
 * parameter map, starting from the common fields.
 */
package com.midevio.master.entity;

import android.content.Context;

import com.midevio.master.http.JSMasterHttp;

import java.util.Map;

/**
 * Channel activation of this device, sent once a user has logged in through a channel.
 */
public class JSMasterActivationInfo {
    private Context context;
    private String channelId;

    public JSMasterActivationInfo(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public Map<String, Object> buildParams(boolean isGuest) {
        Map<String, Object> params = JSMasterHttp.commonParams(context);
        params.put("channel_id", channelId);
        // The guest flag is sent as the number 1 or 0, not as a boolean.
        params.put("is_guest", isGuest ? 1 : 0);
        return params;
    }
}
