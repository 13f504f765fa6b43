/*
 * Drives the app's start-up flow under Robolectric, from the launcher through login. Each stage
 * takes the intent that the previous activity started and has Robolectric build the next activity
 * from it. The main looper's clock is advanced so that posted starts run. Stub supplies screen
 * text, lookups by label and waits on conditions.
 */
package com.lanriza.zscylycs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cs.master.widget.agreementView.CSGuideAgreeDialog;
import com.lib.jsmaster.ui.JSLoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app as a player starts it: the launcher's splash, the CS launcher's privacy agreement, the
 * game screen, login on the test channel verified by the master server. Prints each screen and
 * what the SDK hands the game.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashThenAgreementThenGameLogsIn() {
        Stub.reset();
        Activity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertTrue(Stub.screen("闪屏", splash.getWindow().getDecorView()).contains("模拟闪屏页"));
        // Lets tasks posted within two seconds run, after which the splash must have started the
        // next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Activity launcher = Robolectric.buildActivity(CSLauncherActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The agreement dialog may appear only after background work, so the test polls for it
        // instead of reading it at once.
        Stub.await("agreement", () -> ShadowDialog.getLatestDialog() instanceof CSGuideAgreeDialog);
        View agreement = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String links = Stub.screen("用户协议", agreement);
        assertTrue(links, links.contains("《用户协议》") && links.contains("《隐私政策》") && links.contains("《儿童隐私保护指引》"));
        // Accepting the agreement must be what starts the game activity checked below.
        Stub.find(agreement, "同意").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent gameIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), gameIntent.getComponent().getClassName());

        GameActivity game = Robolectric.buildActivity(GameActivity.class, gameIntent).setup().get();
        // The game activity starts the SDK login screen by itself when it is set up.
        Intent loginIntent = shadowOf(game).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(JSLoginActivity.class, loginIntent).setup().get();
        Stub.screen("登录", login.getWindow().getDecorView());
        // Types the user name into the first text field on the login screen.
        Stub.first(login.getWindow().getDecorView(), EditText.class).setText("alice");
        Stub.find(login.getWindow().getDecorView(), "登录").performClick();
        // Login verification runs in the background; the login activity finishing marks that the
        // result reached the game.
        Stub.await("login", () -> login.isFinishing());
        String shown = Stub.screen("游戏", game.getWindow().getDecorView());
        // The game screen must show both the success text and the user name handed back by the
        // SDK.
        assertTrue(shown, shown.contains("登录成功") && shown.contains("userName=alice"));
    }
}
