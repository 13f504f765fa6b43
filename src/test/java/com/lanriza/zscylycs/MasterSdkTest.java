/*
 * Tests JSMasterSDK's start-up and lifecycle calls against Stub's fake servers under Robolectric.
 * Each test resets Stub and reuses the SDK singleton. config builds a landscape JSMasterConfig
 * with the permission flag chosen per test. callBack turns SDK callbacks into AtomicReference
 * values. State that lasts between calls lives in AppPreference and in files the SDK writes, which
 * the tests read back.
 */
package com.lanriza.zscylycs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.lib.jsmaster.sdk.JSMasterSDK;
import com.midevio.master.callback.JSMasterCallBack;
import com.midevio.master.callback.JSMasterQuitCallBack;
import com.midevio.master.contacts.JSMasterGameAction;
import com.midevio.master.entity.JSMasterConfig;
import com.midevio.master.entity.JSMasterErrorInfo;
import com.midevio.master.entity.pay.JSMasterCpPayInfo;
import com.midevio.master.entity.pay.JSMasterGotPayInfo;
import com.midevio.master.entity.user.JSMasterGotUserInfo;
import com.midevio.master.entity.user.JSMasterPlatformSubUserInfo;
import com.midevio.master.utils.AppPreference;
import com.midevio.master.utils.CrashHandler;
import com.midevio.master.utils.JSPermissionUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Master SDK core: init and activation, permissions, role data, logout, quit, destroy, host
 * failover.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterSdkTest {
    /**
     * The Robolectric application that all the application-level SDK calls receive.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private JSMasterSDK sdk;

    @Before
    public void setUp() {
        Stub.reset();
        sdk = JSMasterSDK.getInstance();
        // External storage is set as mounted so the SDK can write its id file there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private JSMasterConfig config(boolean openAccredit) {
        JSMasterConfig config = new JSMasterConfig();
        config.setLandscape(true);
        config.setOpenAccredit(openAccredit);
        return config;
    }

    @Test
    public void firstRunActivatesWithServerIdAndSecondRunReusesIt() throws Exception {
        // Write permission is granted so the id can also be saved outside the app's preferences.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Saved because initApplication replaces the process-wide handler, which would otherwise
        // carry over into later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            sdk.initApplication(app, config(false));
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
            AppPreference preference = AppPreference.getInstance(app);
            // Activation is asynchronous; the id appears in preferences only once the server
            // answers.
            Stub.await("unique id", () -> !preference.getString("JSUNIQUEID", "").isEmpty());
            String id = preference.getString("JSUNIQUEID", "");
            assertEquals(id, new String(java.nio.file.Files.readAllBytes(
                    new File(Environment.getExternalStorageDirectory(), ".jsunique").toPath()), "UTF-8"));
            // The initing flag stays set while activation runs and must be cleared afterwards.
            Stub.await("initing cleared", () -> !preference.getBoolean("initing", true));

            sdk.initApplication(app, config(false));
            // A second start with a saved id must not request a new one, so there is still one
            // device_id request in total.
            assertEquals(1, Stub.requests("/sdk/device_id.php").length());
            assertEquals(id, preference.getString("JSUNIQUEID", ""));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void failedActivationClearsInitingSoTheNextStartTriesAgain() {
        // Marks the first host down in Stub so that activation fails.
        Stub.config("down=api-one.example");
        sdk.initApplication(app, config(false));
        // The flag must also be cleared after a failed activation, so that the next start runs
        // activation again.
        Stub.await("initing cleared", () -> !AppPreference.getInstance(app).getBoolean("initing", true));
        Stub.config("down=");
        sdk.initApplication(app, config(false));
        // Waits until four activation requests have been seen across both starts.
        Stub.await("activation again", () -> Stub.requests("/sdk/device_id.php").length() == 4);
    }

    @Test
    public void withoutSdkPropertiesNothingIsActivated() {
        // Returns the system's assets so the app's sdk.properties cannot be found.
        Context noConfig = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        sdk.initApplication(noConfig, config(false));
        // Without the properties file, no crash handler is installed, a message is logged, initing
        // is never set and no request is made.
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.endsWith("缺少sdk.properties文件")));
        assertFalse(AppPreference.getInstance(app).getBoolean("initing", false));
        assertEquals(0, Stub.requests("/sdk/device_id.php").length());
    }

    @Test
    public void initGameActivitySetsOrientationAndAsksPermissions() {
        sdk.initApplication(app, config(true));
        GameActivity game = Robolectric.buildActivity(GameActivity.class).create().get();
        sdk.initApplication(app, config(true));
        sdk.initGameActivity(game);
        // The landscape setting from config must be applied to the activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        // With the accredit flag on, the SDK requests permissions under JSPermissionUtil's code.
        assertEquals(JSPermissionUtil.REQUEST_CODE, shadowOf(game).getLastRequestedPermission().requestCode);

        // A denied result passed through the game activity must produce JSPermissionUtil's refusal
        // toast naming the permission.
        game.onRequestPermissionsResult(JSPermissionUtil.REQUEST_CODE,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("未授予权限:" + Manifest.permission.READ_PHONE_STATE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitUserInfoPostsRoleDataOnlyWithNetwork() {
        sdk.initApplication(app, config(false));
        JSMasterPlatformSubUserInfo role = new JSMasterPlatformSubUserInfo();
        role.setServerId("7");
        // The ampersand, plus and equals signs check that encoding keeps the role name intact on
        // its way to the server.
        role.setRoleName("勇者 & 1+1=2");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // Removes the active network so the SDK reports offline with a toast and posts nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        sdk.submitUserInfo(app, JSMasterGameAction.ENTER_SERVER, role);
        assertEquals("没有网络,请检查网络设置", ShadowToast.getTextOfLatestToast());

        // Restoring the saved network lets the same call post the role data.
        shadowOf(cm).setActiveNetworkInfo(network);
        sdk.submitUserInfo(app, JSMasterGameAction.ENTER_SERVER, role);
        Stub.await("role data", () -> Stub.requests("/sdk/role_data.php").length() == 1);
        JSONObject params = Stub.requests("/sdk/role_data.php").optJSONObject(0).optJSONObject("params");
        assertEquals("7", params.optString("server_id"));
        assertEquals("勇者 & 1+1=2", params.optString("role_name"));
    }

    @Test
    public void logoutQuitAndDestroy() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        AtomicReference<String> result = new AtomicReference<>();
        // Logout reports success through the callback before the call returns.
        sdk.logout(game, callBack(result));
        assertEquals("注销成功", result.get());

        sdk.quit(game, new JSMasterQuitCallBack() {
            public void quit() {
                result.set("quit");
            }

            public void cancel() {
                result.set("cancel");
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button must reach cancel, and the positive button below must reach quit.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", result.get());
        sdk.quit(game, new JSMasterQuitCallBack() {
            public void quit() {
                result.set("quit");
            }

            public void cancel() {
            }
        });
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("quit", result.get());

        AppPreference preference = AppPreference.getInstance(game);
        // The platform id keeps Stub's configured value until onDestroy clears it along with the
        // saved user name.
        assertEquals("9377", sdk.getPlatformId(game));
        preference.setUserName("alice");
        sdk.onDestroy(game);
        assertEquals("", sdk.getPlatformId(game));
        assertEquals("", preference.getUserName());
        preference.setUserName("bob");
        // destroySDK also clears a user name saved after onDestroy.
        sdk.destroySDK(game);
        assertEquals("", preference.getUserName());
    }

    @Test
    public void loginAndPayStayOnTheActiveHostUntilAFailureMovesOn() throws Exception {
        sdk.initApplication(app, config(false));
        // The SDK keeps its host list in this file as a JSON array whose entries carry a state
        // flag marking the active host.
        File hostFile = new File(app.getFilesDir(), "cshostfile.json");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).create().get();
        AtomicReference<JSMasterGotUserInfo> user = new AtomicReference<>();
        sdk.onGotUserInfo(game, "sdk_test", Collections.singletonMap("username", "carol"), callBack(user));
        Stub.await("login verify", () -> user.get() != null);
        assertEquals("api-one.example", Stub.requests("/sdk/login_verify.php").getJSONObject(0).getString("host"));

        JSMasterCpPayInfo payInfo = new JSMasterCpPayInfo();
        payInfo.setMoney("6");
        AtomicReference<JSMasterGotPayInfo> order = new AtomicReference<>();
        sdk.onGotOrderInfo(game, "sdk_test", user.get().getToken(), payInfo, new HashMap<>(), callBack(order));
        Stub.await("pay order", () -> order.get() != null);
        assertEquals("api-one.example", Stub.requests("/sdk/pay_order.php").getJSONObject(0).getString("host"));
        // With no failures, both login and payment go to the first host, which stays marked
        // active.
        assertTrue(active(hostFile, 0) && !active(hostFile, 1));

        Stub.config("down=api-one.example");
        // Once the first host is down, this login attempt must move the active mark to the second
        // host.
        sdk.onGotUserInfo(game, "sdk_test", Collections.singletonMap("username", "dave"), callBack(new AtomicReference<>()));
        Stub.await("api-two made active", () -> active(hostFile, 1));
        user.set(null);
        // The latest verify request after the switch must go to the second host.
        sdk.onGotUserInfo(game, "sdk_test", Collections.singletonMap("username", "dave"), callBack(user));
        Stub.await("login verify", () -> user.get() != null);
        JSONArray verifies = Stub.requests("/sdk/login_verify.php");
        assertEquals("api-two.example", verifies.getJSONObject(verifies.length() - 1).getString("host"));
    }

    /** Whether the host file marks its entry at index active; false while it is being rewritten. */
    private static boolean active(File hostFile, int index) {
        try {
            return new JSONArray(new String(Files.readAllBytes(hostFile.toPath()), "UTF-8"))
                    .getJSONObject(index).getBoolean("state");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stores a success value for the test to read; any failure throws an AssertionError carrying
     * the error info.
     */
    static <T> JSMasterCallBack<T> callBack(AtomicReference<T> result) {
        return new JSMasterCallBack<T>() {
            public void onSuccess(T value) {
                result.set(value);
            }

            public void onFailed(JSMasterErrorInfo errorInfo) {
                throw new AssertionError(errorInfo.toString());
            }
        };
    }
}
