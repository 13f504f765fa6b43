/*
 * Simulates WeChat answering an authorisation: deliver packs a SendAuth response, sends it through
 * MMessageActV2 from a context reporting WeChat's package, and builds WXEntryActivity from the
 * resulting intent. setUp logs in a user and stores the invite code, page URL and title the
 * red-bag binding reads. Success must bind and show the page, the same code under another user
 * name must be refused, and cancel or denial must finish without any request.
 */
package com.lanriza.zscylycs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.cs.csgamesdk.ui.CSFloatWebview;
import com.cs.csgamesdk.util.SharedPreferenceUtil;
import com.lanriza.zscylycs.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat's authorisation answer reaching WXEntryActivity the way WeChat sends it, through the
 * OpenSDK's own channel, and the red-bag binding that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GameActivity game;

    @Before
    public void setUp() {
        Stub.reset();
        game = Stub.loggedInGame("mia");
        SharedPreferenceUtil.savePreference(app, "cs_red_bag_invite_code", "INV7");
        SharedPreferenceUtil.savePreference(app, "red_bag_url", "https://redbag.sdk.example/index.html");
        SharedPreferenceUtil.savePreference(app, "red_bag_name", "现金红包");
    }

    /** What WeChat does to answer: the OpenSDK's own message channel, sent from WeChat's package. */
    private WXEntryActivity deliver(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The same token string goes into the bundle and into args.token, so the two agree.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = bundle;
        // Only getPackageName is overridden, so the message reports WeChat's package while
        // everything else goes through the application.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // send starts the activity through the application context, so the intent is taken from
        // its shadow and the activity is built from it by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    private static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    @Test
    public void authorisationBindsTheRedBag() throws Exception {
        WXEntryActivity entry = deliver(auth(BaseResp.ErrCode.ERR_OK, "WXCODE1"));
        // The entry activity finishes as soon as it is set up; the binding carries on after it,
        // which is why the page is awaited.
        assertTrue(entry.isFinishing());
        Stub.await("red bag page", () -> ShadowDialog.getLatestDialog() instanceof CSFloatWebview);
        // The first /api.php request is the binding; its params carry the stored invite code, the
        // WeChat code and the logged-in user.
        JSONObject params = Stub.requests("/api.php").getJSONObject(0).getJSONObject("params");
        assertEquals("INV7", params.getString("user_code"));
        assertEquals("WXCODE1", params.getString("wechat_code"));
        assertEquals("mia", params.getString("username"));
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(Stub.screen("红包", page.getWindow().getDecorView()).contains("现金红包"));
        assertEquals("https://redbag.sdk.example/index.html",
                shadowOf(Stub.first(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Changing only the SDK's user name and resending the same code must produce the
        // already-bound toast instead of a page.
        com.cs.csgamesdk.sdk.CSGameSDK.userName = "nick";
        deliver(auth(BaseResp.ErrCode.ERR_OK, "WXCODE1"));
        Stub.await("refusal toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该微信已绑定其他账号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelAndDenialJustFinish() {
        assertTrue(deliver(auth(BaseResp.ErrCode.ERR_USER_CANCEL, null)).isFinishing());
        assertTrue(deliver(auth(BaseResp.ErrCode.ERR_AUTH_DENIED, null)).isFinishing());
        // No /api.php request is recorded for either outcome.
        assertEquals(0, Stub.requests("/api.php").length());
    }
}
