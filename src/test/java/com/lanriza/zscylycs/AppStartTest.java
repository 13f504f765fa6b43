package com.lanriza.zscylycs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lib.jsmaster.ui.JSLoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app as a player starts it: the launcher's splash, the game screen, login on the test
 * channel verified by the master server. Prints each screen and what the SDK hands the game.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherSplashThenGameLogsIn() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertTrue(Stub.screen("闪屏", launcher.getWindow().getDecorView()).contains("模拟闪屏页"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent gameIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), gameIntent.getComponent().getClassName());

        GameActivity game = Robolectric.buildActivity(GameActivity.class, gameIntent).setup().get();
        Intent loginIntent = shadowOf(game).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(JSLoginActivity.class, loginIntent).setup().get();
        Stub.screen("登录", login.getWindow().getDecorView());
        Stub.first(login.getWindow().getDecorView(), EditText.class).setText("alice");
        Stub.find(login.getWindow().getDecorView(), "登录").performClick();
        Stub.await("login", () -> login.isFinishing());
        String shown = Stub.screen("游戏", game.getWindow().getDecorView());
        assertTrue(shown, shown.contains("登录成功") && shown.contains("userName=alice"));
    }
}
