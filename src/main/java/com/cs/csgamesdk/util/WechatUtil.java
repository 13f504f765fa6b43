/*
 * Passes the key straight to ConfigUtil.get together with the context and returns whatever it
 * gives back; nothing is cached or checked here.
 */
package com.cs.csgamesdk.util;

import android.content.Context;

import com.midevio.master.utils.ConfigUtil;

/**
 * WeChat settings, kept in assets/sdk.properties (wechatAppID).
 */
public class WechatUtil {

    public static String getProperties(Context context, String key) {
        return ConfigUtil.get(context, key);
    }
}
