/*
 * Wraps one submitted role and builds the parameter map for the role-data post. The map holds the
 * common fields plus the server and role fields copied from JSMasterPlatformSubUserInfo.
 */
package com.midevio.master.entity.collect;

import android.content.Context;

import com.midevio.master.entity.user.JSMasterPlatformSubUserInfo;
import com.midevio.master.http.JSMasterHttp;
import com.midevio.master.utils.AppPreference;

import java.util.Map;

/**
 * Role-data request: the role the game submitted, for the user logged in.
 */
public class JSMasterEnterDataChannel {
    private Context context;
    private JSMasterPlatformSubUserInfo userInfo;

    public JSMasterEnterDataChannel(Context context, JSMasterPlatformSubUserInfo userInfo) {
        this.context = context;
        this.userInfo = userInfo;
    }

    /**
     * Each call builds a new map, so changes made to userInfo afterwards show up in the next
     * build.
     */
    public Map<String, Object> build() {
        Map<String, Object> params = JSMasterHttp.commonParams(context);
        // The user name comes from stored preferences, not from userInfo, so it is empty if no
        // login has saved one.
        params.put("username", AppPreference.getInstance(context).getUserName());
        params.put("server_id", userInfo.getServerId());
        params.put("server_name", userInfo.getServerName());
        params.put("role_id", userInfo.getRoleId());
        params.put("role_name", userInfo.getRoleName());
        params.put("role_level", userInfo.getRoleLevel());
        return params;
    }
}
