package com.lanriza.zscylycs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.cs.csgamesdk.util.SharedPreferenceUtil;
import com.cs.master.api.CSMasterActivity;
import com.cs.master.widget.agreementView.CSGuideAgreeDialog;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The CS launcher: privacy settings after 2 s, the agreement on first launch, then the game.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /** A game's launcher built on the CS launcher. */
    public static class CSLauncher extends CSMasterActivity {
        int finished;

        @Override
        public void onSplashFinish() {
            super.onSplashFinish();
            finished++;
        }
    }

    @Before
    public void setUp() {
        Stub.reset();
    }

    private static CSLauncher launchAndWait() {
        CSLauncher launcher = Robolectric.buildActivity(CSLauncher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Stub.await("privacy settings", () -> Stub.requests("/sdk/privacy.php").length() == 1);
        return launcher;
    }

    @Test
    public void firstLaunchShowsAgreementAndLaterLaunchesSkipIt() {
        CSLauncher launcher = launchAndWait();
        Stub.await("agreement", () -> ShadowDialog.getLatestDialog() instanceof CSGuideAgreeDialog);
        Dialog agreement = ShadowDialog.getLatestDialog();
        String shown = Stub.screen("用户协议", agreement.getWindow().getDecorView());
        assertTrue(shown, shown.contains("《用户协议》") && shown.contains("《隐私政策》") && shown.contains("《儿童隐私保护指引》"));
        Stub.find(agreement.getWindow().getDecorView(), "《隐私政策》").performClick();
        assertEquals("https://api-one.example/agreement/privacy.html?game_id=9377",
                shadowOf(launcher).getNextStartedActivity().getDataString());
        assertEquals(0, launcher.finished);

        Stub.find(agreement.getWindow().getDecorView(), "同意").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, launcher.finished);
        assertEquals(true, SharedPreferenceUtil.getPreference(launcher, "cs_is_game_argree", false));

        Stub.config("reset=1");
        CSLauncher next = launchAndWait();
        Stub.await("splash finish", () -> next.finished == 1);
        assertSame(agreement, ShadowDialog.getLatestDialog());
    }

    @Test
    public void closedProtocolGoesStraightOn() {
        Stub.config("privacy_open=0");
        CSLauncher launcher = launchAndWait();
        Stub.await("splash finish", () -> launcher.finished == 1);
        assertFalse(ShadowDialog.getLatestDialog() instanceof CSGuideAgreeDialog);
    }

    @Test
    public void staticHelpersReadManifestAndProperties() {
        CSLauncher launcher = Robolectric.buildActivity(CSLauncher.class).get();
        assertTrue(CSMasterActivity.getAppGuideforManiFest(launcher));
        assertFalse(CSMasterActivity.getCloseSplashforManiFest(launcher));
        assertFalse(CSMasterActivity.getAppGuideForProperties(launcher));
    }
}
