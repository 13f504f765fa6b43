/*
 * Checks the launch sequence. LauncherActivity is built and two seconds of main-looper time pass;
 * then the CSLauncherActivity it started is built, and a further two seconds pass before the
 * privacy settings request reaches the server. Depending on the server's privacy_open setting and
 * the stored agreement flag, the launcher either shows CSGuideAgreeDialog or goes straight to
 * GameActivity. Stub.reset in setUp restores the server's defaults, including privacy_open=1, and
 * clears the SDK singletons.
 */
package com.lanriza.zscylycs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The CS launcher that the app's splash opens: privacy settings after 2 s, the agreement on first
 * launch, then the game.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() {
        Stub.reset();
    }

    /** Starts the app from its launcher and waits for the CS launcher that the splash opens. */
    private static CSLauncherActivity launchAndWait() {
        Activity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Idling for 2000 ms runs main-looper tasks posted with up to that delay before the next
        // step reads what was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        CSLauncherActivity launcher = Robolectric.buildActivity(CSLauncherActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Expects exactly one request, so a second launch in the same test must clear the log
        // first.
        Stub.await("privacy settings", () -> Stub.requests("/sdk/privacy.php").length() == 1);
        return launcher;
    }

    /** Whether the launcher has finished and opened the game. */
    private static boolean openedGame(Activity launcher) {
        // Consumes the next started intent, so a second call on the same launcher gives false.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        return launcher.isFinishing() && next != null
                && GameActivity.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void firstLaunchShowsAgreementAndLaterLaunchesSkipIt() {
        CSLauncherActivity launcher = launchAndWait();
        Stub.await("agreement", () -> ShadowDialog.getLatestDialog() instanceof CSGuideAgreeDialog);
        Dialog agreement = ShadowDialog.getLatestDialog();
        // Prints the dialog's texts and checks that all three document links are present.
        String shown = Stub.screen("用户协议", agreement.getWindow().getDecorView());
        assertTrue(shown, shown.contains("《用户协议》") && shown.contains("《隐私政策》") && shown.contains("《儿童隐私保护指引》"));
        // Tapping a link opens the document URL, carrying the game id, in another activity and
        // leaves the launcher running.
        Stub.find(agreement.getWindow().getDecorView(), "《隐私政策》").performClick();
        assertEquals("https://api-one.example/agreement/privacy.html?game_id=9377",
                shadowOf(launcher).getNextStartedActivity().getDataString());
        assertFalse(launcher.isFinishing());

        // Agreeing stores the flag as true; once the looper runs, the launcher finishes and opens
        // the game.
        Stub.find(agreement.getWindow().getDecorView(), "同意").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(openedGame(launcher));
        assertEquals(true, SharedPreferenceUtil.getPreference(launcher, "cs_is_game_argree", false));

        // Only the log is cleared, so the next launch can wait for its own single privacy request;
        // with the stored flag it goes straight to the game without a new dialog, so the latest
        // dialog is still the first one.
        Stub.config("reset=1");
        CSLauncherActivity next = launchAndWait();
        Stub.await("splash finish", next::isFinishing);
        assertTrue(openedGame(next));
        assertSame(agreement, ShadowDialog.getLatestDialog());
    }

    @Test
    public void leavingBeforeAgreeingStoresNothingAndOpensNoGame() {
        // A launcher is torn down right after setup and 2000 ms pass before the real launch; the
        // later count of one privacy request shows the early launcher sent none.
        ActivityController<CSLauncherActivity> early = Robolectric.buildActivity(CSLauncherActivity.class).setup();
        early.get().finish();
        early.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        CSLauncherActivity launcher = launchAndWait();
        Stub.await("agreement", () -> ShadowDialog.getLatestDialog() instanceof CSGuideAgreeDialog);
        assertEquals(1, Stub.requests("/sdk/privacy.php").length());
        // Finishing while the dialog is open opens no game and leaves the flag at its default of
        // false.
        launcher.finish();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(openedGame(launcher));
        assertEquals(false, SharedPreferenceUtil.getPreference(launcher, "cs_is_game_argree", false));
    }

    @Test
    public void closedProtocolGoesStraightOn() {
        // With the protocol switched off at the server, the launcher skips the dialog.
        Stub.config("privacy_open=0");
        CSLauncherActivity launcher = launchAndWait();
        Stub.await("splash finish", launcher::isFinishing);
        assertTrue(openedGame(launcher));
        assertFalse(ShadowDialog.getLatestDialog() instanceof CSGuideAgreeDialog);
    }

    @Test
    public void staticHelpersReadManifestAndProperties() {
        Application app = RuntimeEnvironment.getApplication();
        // These flags are read from the manifest and from the properties; the asserted values are
        // those that this app's manifest and assets give.
        assertTrue(CSMasterActivity.getAppGuideforManiFest(app));
        assertFalse(CSMasterActivity.getCloseSplashforManiFest(app));
        assertFalse(CSMasterActivity.getAppGuideForProperties(app));
    }
}
