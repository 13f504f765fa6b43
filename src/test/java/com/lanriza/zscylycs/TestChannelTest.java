/*
 * Exercises the test login channel against GameActivity: login through JSLoginActivity, the float
 * window that appears after login, its user center and switch-account dialogs, and ordering
 * through the pay dialog. Each dialog is reached as ShadowDialog's latest dialog, so taps must
 * come in the order a user would make them. Outcomes are read from the game's status text, from
 * the server's request log, or from a failure callback that stores the JSMasterErrorInfo it
 * receives.
 */
package com.lanriza.zscylycs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.jsmaster.sdk.JSMasterSDK;
import com.lib.jsmaster.ui.JSLoginActivity;
import com.midevio.master.callback.JSMasterCallBack;
import com.midevio.master.entity.JSMasterErrorInfo;
import com.midevio.master.entity.pay.JSMasterCpPayInfo;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Test channel: login and its failure, the float and its user center, switch account, pay.
 */
@RunWith(RobolectricTestRunner.class)
public class TestChannelTest {

    @Before
    public void setUp() {
        Stub.reset();
    }

    private static View floatButton(Activity game) {
        // The float is a separate window found by its label among the window-manager views; null
        // means it was never added.
        return Stub.window(game, view -> view instanceof TextView && "测试浮标".contentEquals(((TextView) view).getText()));
    }

    private static View content(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void loginFailureReachesTheGame() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Activity login = Robolectric.buildActivity(JSLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // A simulated failure is reported to the game, closes the login screen and adds no float.
        Stub.find(login.getWindow().getDecorView(), "模拟登录失败").performClick();
        assertTrue(Stub.status(game).startsWith("登录失败"));
        assertTrue(login.isFinishing());
        assertNull(floatButton(game));
    }

    @Test
    public void floatOpensUserCenterAndSwitchesAccount() {
        GameActivity game = Stub.loggedInGame("erin");
        assertTrue(Stub.status(game).contains("userName=erin"));
        View floatButton = floatButton(game);
        assertEquals(View.VISIBLE, floatButton.getVisibility());

        // Opening the user center hides the float, which becomes visible again only after closing
        // the center and running the looper.
        floatButton.performClick();
        Dialog center = ShadowDialog.getLatestDialog();
        assertTrue(Stub.screen("用户中心", content(center)).contains("用户:erin"));
        assertEquals(View.GONE, floatButton.getVisibility());
        Stub.find(content(center), "关闭").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, floatButton.getVisibility());

        Stub.find(game.getWindow().getDecorView(), "切换账号").performClick();
        Dialog switchDialog = ShadowDialog.getLatestDialog();
        Stub.first(content(switchDialog), EditText.class).setText("frank");
        Stub.find(content(switchDialog), "切换").performClick();
        // The switch answers asynchronously, so the test waits until the status shows the new
        // account.
        Stub.await("switch", () -> Stub.status(game).contains("userName=frank"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, floatButton.getVisibility());
        // The token shown after the switch is kept for comparison with the order's channel_id.
        java.util.regex.Matcher token = java.util.regex.Pattern.compile("token=(\\w+)").matcher(Stub.status(game));
        assertTrue(token.find());
        Stub.find(game.getWindow().getDecorView(), "支付").performClick();
        Stub.find(content(ShadowDialog.getLatestDialog()), "确认支付").performClick();
        Stub.await("order", () -> Stub.status(game).startsWith("下单成功"));
        // An order placed after the switch sends that token as channel_id.
        assertEquals(token.group(1), Stub.requests("/sdk/pay_order.php").optJSONObject(0).optJSONObject("params").optString("channel_id"));

        // The float's switch path has its own failure button; afterwards the game is logged out,
        // so a pay fails at once with the same code as paying before login.
        floatButton.performClick();
        Stub.find(content(ShadowDialog.getLatestDialog()), "切换账号").performClick();
        Stub.find(content(ShadowDialog.getLatestDialog()), "模拟切换失败").performClick();
        assertTrue(Stub.status(game).startsWith("登录失败"));
        shadowOf(Looper.getMainLooper()).idle();
        AtomicReference<JSMasterErrorInfo> error = new AtomicReference<>();
        JSMasterSDK.getInstance().doPayBySDK(game, new JSMasterCpPayInfo(), failure(error));
        assertEquals(-100100, error.get().getCode());
    }

    @Test
    public void payGivesTheServersOrderId() {
        GameActivity game = Stub.loggedInGame("grace");
        Stub.find(game.getWindow().getDecorView(), "支付").performClick();
        Dialog payDialog = ShadowDialog.getLatestDialog();
        // The dialog shows the default item and its price.
        assertTrue(Stub.screen("支付", content(payDialog)).contains("60钻石 6元"));
        Stub.find(content(payDialog), "确认支付").performClick();
        Stub.await("order", () -> Stub.status(game).startsWith("下单成功"));
        // Exactly one order request reaches the server, and the order id it returns starts with M.
        assertEquals(1, Stub.requests("/sdk/pay_order.php").length());
        assertTrue(Stub.status(game), Stub.status(game).matches("下单成功: key_order_id=M\\w+"));
    }

    @Test
    public void payFailsWithoutLoginOnRefusalAndAfterLogout() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        AtomicReference<JSMasterErrorInfo> error = new AtomicReference<>();
        JSMasterCpPayInfo payInfo = new JSMasterCpPayInfo();
        // An amount of 0 is kept for all three calls; only the logged-in call gets past the first
        // check, and the server then refuses it.
        payInfo.setMoney("0");
        // Before login the failure arrives synchronously, so no wait is needed.
        JSMasterSDK.getInstance().doPayBySDK(game, payInfo, failure(error));
        assertEquals(-100100, error.get().getCode());

        game = Stub.loggedInGame("heidi");
        error.set(null);
        JSMasterSDK.getInstance().doPayBySDK(game, payInfo, failure(error));
        // Once logged in, the confirm dialog appears and the refusal comes back asynchronously,
        // with its own code and a toast holding the server's message.
        Stub.find(content(ShadowDialog.getLatestDialog()), "确认支付").performClick();
        Stub.await("refusal", () -> error.get() != null);
        assertEquals(-100204, error.get().getCode());
        assertEquals("生成订单失败:金额无效:0", ShadowToast.getTextOfLatestToast());

        // After logout, the same synchronous failure as before login returns.
        Stub.find(game.getWindow().getDecorView(), "注销").performClick();
        error.set(null);
        JSMasterSDK.getInstance().doPayBySDK(game, payInfo, failure(error));
        assertEquals(-100100, error.get().getCode());
    }

    /**
     * onSuccess throws so that any successful pay fails the test, and onFailed keeps only the
     * latest error.
     */
    private static JSMasterCallBack<Bundle> failure(AtomicReference<JSMasterErrorInfo> error) {
        return new JSMasterCallBack<Bundle>() {
            public void onSuccess(Bundle result) {
                throw new AssertionError("paid " + result);
            }

            public void onFailed(JSMasterErrorInfo errorInfo) {
                error.set(errorInfo);
            }
        };
    }
}
