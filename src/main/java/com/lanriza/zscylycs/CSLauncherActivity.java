/*
 * Runs the CSMasterActivity splash-finish step first, then starts GameActivity and finishes
 * itself, so pressing back from the game does not return here.
 */
package com.lanriza.zscylycs;

import android.content.Intent;

import com.cs.master.api.CSMasterActivity;

/**
 * The game's CS launcher: the privacy agreement on first launch, then the game.
 */
public class CSLauncherActivity extends CSMasterActivity {

    @Override
    public void onSplashFinish() {
        super.onSplashFinish();
        startActivity(new Intent(this, GameActivity.class));
        finish();
    }
}
