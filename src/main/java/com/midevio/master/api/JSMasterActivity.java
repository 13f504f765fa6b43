/*
 * Abstract Activity whose contract is the two splash hooks. onSplashBefore has an empty default,
 * so overriding it is optional, while onSplashFinish must be implemented.
 */
package com.midevio.master.api;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the splash screens: onSplashBefore runs before the splash shows, onSplashFinish when it
 * is over and the game may start.
 */
public abstract class JSMasterActivity extends Activity {

    public void onSplashBefore(Activity activity, Bundle savedInstanceState) {
    }

    public abstract void onSplashFinish();
}
