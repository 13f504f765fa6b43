/*
 * Static slots shared across screens; none is set here, so each stays null until the game assigns
 * it, as GameActivity does.
 */
package com.cs.csgamesdk.sdk;

import android.content.Context;

/**
 * What the CS game SDK's screens share with the game: its context, the user name and the listener
 * of the web pay page.
 */
public class CSGameSDK {
    public static Context mContext;
    public static String userName;
    public static PayCallback payCallback;

    public interface PayCallback {
        void onSuccess(int code, String orderId);

        void onFailure();
    }
}
