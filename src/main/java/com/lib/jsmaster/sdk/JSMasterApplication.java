/*
 * Holds the static login flag and submit count shared across the SDK.
 */
package com.lib.jsmaster.sdk;

import android.app.Application;

public class JSMasterApplication extends Application {

    public static boolean isLogin;
    public static int count=0;

}
