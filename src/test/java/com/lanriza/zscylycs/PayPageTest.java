/*
 * Drives the web pay flow from a logged-in game to the pay page. setUp taps the game's "网页支付"
 * button, builds the WeixinPayActivity holder from the intent the game started, then builds
 * PayActivity from the intent the holder started, so each test begins with the page's WebView
 * already loaded. The tests act on that WebView through its Robolectric shadow: the last loaded
 * URL, the registered JavaScript bridge and the WebViewClient. Results are read back from the
 * game's status text, so game, holder and page must be built in that order.
 */
package com.lanriza.zscylycs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cs.csgamesdk.widget.PayActivity;
import com.cs.csgamesdk.widget.WeixinPayActivity;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The CS web pay page, opened by the example game as a game would.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPageTest {
    private GameActivity game;
    private WeixinPayActivity holder;
    private PayActivity page;
    private WebView webView;

    @Before
    public void setUp() {
        Stub.reset();
        game = Stub.loggedInGame("liam");
        Stub.find(game.getWindow().getDecorView(), "网页支付").performClick();
        holder = Robolectric.buildActivity(WeixinPayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        page = Robolectric.buildActivity(PayActivity.class, shadowOf(holder).getNextStartedActivity()).setup().get();
        // Looked up through the String overload of findViewById that PayActivity exposes; every
        // test relies on this being the page's WebView.
        webView = (WebView) page.findViewById("jq_yibaopay_webview");
    }

    private WebViewClient client() {
        // Read on each call rather than cached, so the tests always exercise the client the page
        // currently has set.
        return shadowOf(webView).getWebViewClient();
    }

    @Test
    public void pageLoadsTheOrderAndReportsTheFinishedPay() throws Exception {
        // The extra_info value is "cp" plus digits that change per order, so the URL is checked
        // against a pattern, with uni expected to be empty.
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.matches("https://pay\\.example/pay\\.php\\?game=zscylycs&username=liam&amount=6"
                + "&extra_info=cp\\d+&uni=&game_id=9377&_server=1"));
        // Fetches the same URL over HTTP to check that the server rendered the order for this
        // account, game and amount.
        assertTrue(Stub.get(url).contains("liam 为 zscylycs 支付 6 元"));

        // The bridge's class is not visible here, so payFinish is found by reflection;
        // setAccessible lets the call go through even if that class isn't public.
        Object bridge = ((ShadowWebView) shadowOf(webView)).getJavascriptInterface("payCallback");
        Method payFinish = bridge.getClass().getMethod("payFinish", boolean.class, String.class);
        payFinish.setAccessible(true);
        // Reporting true with order W42 stores a paid result; the game only learns of it when the
        // page closes, as code=1 with that order.
        payFinish.invoke(bridge, true, "W42");
        // Closing the page after payment finishes both the page and its holder.
        page.findViewById("txt_pay_close").performClick();
        assertEquals("网页支付完成: code=1 order=W42", Stub.status(game));
        assertTrue(page.isFinishing() && holder.isFinishing());
    }

    @Test
    public void closingUnpaidReportsFailure() {
        // No payFinish call was made, so closing reports the unfinished message instead of a code.
        page.findViewById("txt_pay_close").performClick();
        assertEquals("网页支付未完成", Stub.status(game));
    }

    @Test
    public void appLinksAndBackKey() {
        // With activity checks on, starting an intent that no app handles throws, so this scheme
        // link takes the no-app path: a toast and the page finishing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client().shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1"));
        assertEquals("请安装微信后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());

        // With checks off, the next scheme link is started as an activity whose data is the link
        // itself, and the holder finishes as well.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        client().shouldOverrideUrlLoading(webView, "alipays://platformapi/startApp?x=1");
        Intent alipay = shadowOf(page).getNextStartedActivity();
        assertEquals("alipays://platformapi/startApp?x=1", alipay.getDataString());
        assertTrue(holder.isFinishing());

        // An ordinary https link is loaded in the same WebView rather than handed off.
        client().shouldOverrideUrlLoading(webView, "https://pay.example/step2.php");
        assertEquals("https://pay.example/step2.php", shadowOf(webView).getLastLoadedUrl());
        // When the WebView has history, the back key goes back once and is consumed instead of
        // closing the page.
        shadowOf(webView).setCanGoBack(true);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }
}
