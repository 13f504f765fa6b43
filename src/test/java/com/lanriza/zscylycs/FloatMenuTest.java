/*
 * Exercises the float icon shown over the game after login, using Stub to log in, set server
 * config and count server requests. Helpers find the icon among the views held by the activity's
 * window manager. The tests check docking and dragging, config values that hide the icon, and the
 * popup page with each of its JavaScript bridges.
 */
package com.lanriza.zscylycs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.midevio.master.utils.JSDownloadGame;
import com.midevio.master.utils.UpdateService;
import com.midevio.master.widget.JSFloatJSImpl;
import com.midevio.master.widget.JSFloatView;
import com.midevio.master.widget.JSFloatViewManager;
import com.midevio.master.widget.JSGitCodeDialog;
import com.midevio.master.widget.JSPopupDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/**
 * The master float menu after login: config, icon, docking and drag, the popup page and its bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {

    @Before
    public void setUp() {
        Stub.reset();
    }

    /**
     * Returns null while no JSFloatView is attached to the game's windows.
     */
    private static JSFloatView floatIcon(Activity game) {
        return (JSFloatView) Stub.window(game, view -> view instanceof JSFloatView);
    }

    private static JSFloatView awaitIcon(Activity game) {
        // The icon is added after an asynchronous config request, so the helper polls before
        // reading it.
        Stub.await("float icon", () -> floatIcon(game) != null);
        return floatIcon(game);
    }

    @Test
    public void iconIsCachedDocksAndDrags() {
        GameActivity game = Stub.loggedInGame("ivan");
        JSFloatView icon = awaitIcon(game);
        // The first float-config request must carry these parameters.
        JSONObject config = Stub.requests("/sdk/float_config.php").optJSONObject(0).optJSONObject("params");
        assertEquals("9377", config.optString("map[url]"));
        assertEquals("sdk分游戏浮标", config.optString("name"));
        // After a little over three seconds idle, the icon docks to the side, shown by a negative
        // x.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        WindowManager.LayoutParams params = icon.getParams();
        assertTrue("docked half off the edge: " + params.x, params.x < 0);

        int startX = params.x;
        int startY = params.y;
        long t = SystemClock.uptimeMillis();
        // The finger goes down at (10, 500) and moves to (210, 700). The icon's layout x and y
        // must each shift by the same 200 pixels.
        icon.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
        icon.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 210, 700, 0));
        assertEquals(startX + 200, params.x);
        assertEquals(startY + 200, params.y);
        // Releasing leaves the icon where it was dragged instead of moving it at once.
        icon.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 210, 700, 0));
        assertEquals(startX + 200, params.x);

        // Destroying removes the icon's window view; two shows in a row afterwards must still end
        // with a single icon.
        JSFloatViewManager.getInstance().destroyFloatView(game);
        assertNull(floatIcon(game));
        JSFloatViewManager.getInstance().showFloatView(game);
        JSFloatViewManager.getInstance().showFloatView(game);
        // Three config requests in total: one from login plus one for each show.
        Stub.await("both configs", () -> Stub.requests("/sdk/float_config.php").length() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        assertEquals(1, windows.getViews().stream().filter(view -> view instanceof JSFloatView).count());
        // The icon image is requested only once across all shows, so later shows reuse the cached
        // copy.
        assertEquals(1, Stub.requests("/icon/float_9377.png").length());
    }

    @Test
    public void closedConfigAndBadLimitsShowNoIconAndNoLimitsShowIt() {
        // The server config switches the float off, so login alone must not add an icon.
        Stub.config("float_open=0");
        GameActivity game = Stub.loggedInGame("judy");
        Stub.await("float config", () -> Stub.requests("/sdk/float_config.php").length() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(floatIcon(game));

        // %7C is a URL-encoded vertical bar. Limits of 0|0 must also keep the icon hidden, while
        // an empty limits value below shows it.
        Stub.config("float_open=1&float_limits=0%7C0");
        JSFloatViewManager.getInstance().showFloatView(game);
        Stub.await("float config", () -> Stub.requests("/sdk/float_config.php").length() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(floatIcon(game));
        Stub.config("float_limits=");
        JSFloatViewManager.getInstance().showFloatView(game);
        awaitIcon(game);
    }

    @Test
    public void tapOpensThePopupPageAndItsBridgeWorks() throws Exception {
        GameActivity game = Stub.loggedInGame("kate");
        JSFloatView icon = awaitIcon(game);
        icon.performClick();
        // Tapping the icon opens the popup as the latest dialog.
        JSPopupDialog popup = (JSPopupDialog) ShadowDialog.getLatestDialog();
        WebView page = Stub.first(popup.getWindow().getDecorView(), WebView.class);
        ShadowWebView shadowPage = shadowOf(page);
        String url = shadowPage.getLastLoadedUrl();
        // The page URL carries the game id, user name and token as query fields.
        assertTrue(url, url.startsWith("https://api-one.example/sdk/float_page.php?game_id=9377&username=kate&token="));
        assertTrue(Stub.get(url).contains("kate 的用户中心"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // While the popup is open, the icon is hidden.
        assertEquals(View.GONE, icon.getVisibility());

        JSFloatJSImpl bridge = (JSFloatJSImpl) shadowPage.getJavascriptInterface("JSFloatJSImpl");
        // A javascript: URL must start nothing, while an https URL starts an activity with that
        // URL as its data.
        bridge.openBrowser("javascript:alert(1)");
        assertNull(shadowOf(game).getNextStartedActivity());
        bridge.openBrowser("https://api-one.example/");
        assertEquals("https://api-one.example/", shadowOf(game).getNextStartedActivity().getDataString());
        bridge.toastShow("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        bridge.clientCopy("ABC123");
        assertEquals("ABC123", ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // The title and ext4 fields from the JSON and the code argument must all appear in the
        // gift dialog.
        bridge.getGitCode("[{\"url\":\"9377\",\"title\":\"新手礼包\",\"thumb\":\"gift\",\"ext4\":\"礼包内容\",\"ext2\":\"sdk_test\"}]", "GIFT42");
        Dialog gift = ShadowDialog.getLatestDialog();
        assertTrue(gift instanceof JSGitCodeDialog);
        String shown = Stub.screen("礼包", gift.getWindow().getDecorView());
        assertTrue(shown, shown.contains("新手礼包") && shown.contains("激活码：GIFT42") && shown.contains("礼包内容"));
        Stub.find(gift.getWindow().getDecorView(), "确定").performClick();

        ((JSDownloadGame) shadowPage.getJavascriptInterface("JSDownloadGame")).getGameUrl("https://api-one.example/download/other_game.apk");
        // Asking the download bridge for a game starts UpdateService.
        Intent service = shadowOf(game).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        // A file already in Downloads under the apk's name must still exist after a request for a
        // URL that names no file.
        File earlier = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "other_game.apk");
        earlier.getParentFile().mkdirs();
        Files.write(earlier.toPath(), new byte[]{1});
        ((JSDownloadGame) shadowPage.getJavascriptInterface("JSDownloadGame")).getGameUrl("https://api-one.example/download.php?id=7");
        assertTrue(earlier.exists());
        // Creating and starting the service must queue exactly one DownloadManager request.
        UpdateService download = Robolectric.buildService(UpdateService.class, shadowOf(game).getNextStartedService()).create().startCommand(0, 1).get();
        assertEquals(1, shadowOf((DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        // A restart with a null intent and the retry flag must not throw.
        download.onStartCommand(null, Service.START_FLAG_RETRY, 2);

        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        // Calls the chrome client directly. The picker result delivered to the game must then
        // reach the page's callback as a one-element array.
        shadowPage.getWebChromeClient().onShowFileChooser(page, (ValueCallback<Uri[]>) chosen::set, null);
        Intent chooser = shadowOf(game).getNextStartedActivity();
        shadowOf(game).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/avatar.png")));
        assertEquals("content://files/avatar.png", chosen.get()[0].toString());

        // A long press over an image hit saves it as a QR code, which shows up as a single request
        // for that image.
        shadowPage.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "https://api-one.example/icon/cs_wechat_qrcode.jpg"));
        shadowOf(page).getOnLongClickListener().onLongClick(page);
        Stub.await("QR code saved", () -> Stub.requests("/icon/cs_wechat_qrcode.jpg").length() == 1);

        // Closing the popup after a plain open shows the icon again.
        bridge.closeFloat();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, icon.getVisibility());

        icon.performClick();
        // Calling hideFloat("0") before closing keeps the icon hidden after the popup is
        // dismissed.
        bridge.hideFloat("0");
        bridge.closeFloat();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, icon.getVisibility());
    }
}
