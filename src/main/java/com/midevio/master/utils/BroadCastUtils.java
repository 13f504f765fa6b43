/*
 * Only writes a log line and changes no state, so it may be called any number of times.
 */
package com.midevio.master.utils;

import android.app.Activity;

/**
 * Releases the broadcasts that the SDK registers on the game's activity. The SDK registers none,
 * so there is nothing to release.
 */
public class BroadCastUtils {

    public static void destroyBroadcast(Activity activity) {
        LogUtil.i("无广播需要注销");
    }
}
