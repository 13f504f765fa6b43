/*
 * When the JSMaster splash finishes, this starts CSLauncherActivity and finishes itself. Unlike
 * CSLauncherActivity, it does not call super.onSplashFinish.
 */
package com.lanriza.zscylycs;

import android.content.Intent;

import com.lib.jsmaster.sdk.JSMasterSplashActivity;

/**
 * The app's launcher: the test channel's simulated splash, then the CS launcher, then the game.
 */
public class LauncherActivity extends JSMasterSplashActivity {

    @Override
    public void onSplashFinish() {
        startActivity(new Intent(this, CSLauncherActivity.class));
        finish();
    }
}
