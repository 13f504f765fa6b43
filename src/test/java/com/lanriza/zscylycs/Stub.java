/*
 * Holds the helpers the tests share. reset clears static state that survives between tests in
 * Robolectric's sandbox and restores the server's settings, config and requests reach the server's
 * control path over plain HTTP, and await polls a condition while running the main looper. The
 * view helpers search a view tree by text or by type, and loggedInGame combines them to reach a
 * logged-in GameActivity. Failures are turned into AssertionError so that a test fails at the
 * call.
 */
package com.lanriza.zscylycs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Test helpers: the stand-in server's settings and log, waiting for answers, reading screens.
 */
public final class Stub {
    /**
     * Every control call appends to this base: "config" for settings and "log" for the recorded
     * requests.
     */
    private static final String CONTROL = "http://error.upload.example/_stub/";

    private Stub() {
    }

    /**
     * Clears the app's singletons, which outlive one test in Robolectric's sandbox, and the
     * stand-in's log; the stand-in's settings go back to their defaults.
     */
    public static void reset() {
        try {
            // Each pair names a class and one of its static fields; nulling the field by
            // reflection keeps a later test from reusing an object built earlier, and a missing
            // class or field fails the test.
            for (String[] field : new String[][]{
                    {"com.lib.jsmaster.sdk.JSMasterSDK", "masterSDK"},
                    {"com.midevio.master.utils.AppPreference", "appPreference"},
                    {"com.lib.jsmaster.utils.FloatView", "instance"},
                    {"com.midevio.master.widget.JSFloatViewManager", "mFloatMenuManager"},
                    {"com.midevio.master.utils.HostFreeze", "mContext"},
                    {"com.zp.utility.api", "_instance"}}) {
                java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
                f.setAccessible(true);
                f.set(null, null);
            }
            // the support library's FileProvider keeps the roots of the first test's files folder
            java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // These two are reset directly; isLogin must start false because loggedInGame waits for it
        // to turn true.
        com.midevio.master.http.JSMasterHttp.urlMap.clear();
        com.lib.jsmaster.sdk.JSMasterApplication.isLogin = false;
        // %7C is a URL-encoded '|', so float_limits is sent as 0|0|0; reset=1 also clears the
        // server's log.
        config("reset=1&update_version=1&is_browser=0&float_open=1&float_version=&float_limits=0%7C0%7C0&privacy_open=1&down=");
    }

    /** Starts the example game screen and logs account in on the test channel's login screen. */
    public static GameActivity loggedInGame(String account) {
        // Building the game starts the login activity, which is built from that intent; its first
        // EditText takes the account.
        GameActivity game = org.robolectric.Robolectric.buildActivity(GameActivity.class).setup().get();
        android.app.Activity login = org.robolectric.Robolectric.buildActivity(
                com.lib.jsmaster.ui.JSLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        first(login.getWindow().getDecorView(), android.widget.EditText.class).setText(account);
        find(login.getWindow().getDecorView(), "登录").performClick();
        await("login of " + account, () -> com.lib.jsmaster.sdk.JSMasterApplication.isLogin);
        // Drains the remaining started intents so that later getNextStartedActivity calls only see
        // what the test itself causes.
        while (shadowOf(game).getNextStartedActivity() != null) {
            // the permission request that the game's start opened
        }
        return game;
    }

    /** What the game screen shows of the SDK's last answer. */
    public static String status(GameActivity game) {
        // The first TextView in the game's tree shows the status, and the tests compare its whole
        // text.
        return first(game.getWindow().getDecorView(), TextView.class).getText().toString();
    }

    /** Sets what the stand-in holds, e.g. config("update_version=5&is_browser=1"); "reset=1" clears its log. */
    public static JSONObject config(String query) {
        try {
            // The server answers with its current settings as JSON.
            return new JSONObject(get(CONTROL + "config?" + query));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The requests the stand-in received at path, oldest first. */
    public static JSONArray requests(String path) {
        try {
            // The server returns a single log for all paths, so entries are filtered by exact
            // path, keeping their order.
            JSONArray all = new JSONArray(get(CONTROL + "log"));
            JSONArray matching = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("path").equals(path)) {
                    matching.put(all.getJSONObject(i));
                }
            }
            return matching;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until condition holds, for up to 15 s. */
    public static void await(String what, BooleanSupplier condition) {
        // Timing uses the wall clock; the condition is checked before any idling, so one that
        // already holds returns at once.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Each round runs the queued main-looper tasks, then sleeps 20 ms so that background
            // threads can make progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts a screen shows, one per line, and prints them. */
    public static String screen(String name, View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        // The text is trimmed only for printing; the returned text keeps each line's two-space
        // indent and trailing newline.
        System.out.println("[" + name + "]\n" + sb.toString().trim());
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A view that isn't VISIBLE hides its whole subtree, so nothing beneath it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** The first visible view under root showing text. */
    public static View find(View root, String text) {
        // Search is depth-first, children in index order, and a TextView matches only when its
        // whole text equals text, so a partial label never matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The window of activity's window manager whose view matches, or null. */
    public static View window(android.app.Activity activity, java.util.function.Predicate<View> matches) {
        // Reads the views added to the activity's window manager through its shadow, which
        // includes windows outside the activity's own view tree.
        org.robolectric.shadows.ShadowWindowManagerImpl windows =
                org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager());
        for (View view : windows.getViews()) {
            if (matches.test(view)) {
                return view;
            }
        }
        return null;
    }

    /** The first view under root of the given type. */
    public static <T extends View> T first(View root, Class<T> type) {
        // The root itself counts, so a root of the type is returned before any of its children.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String get(String url) throws Exception {
        // Reads the whole body and decodes it as UTF-8; an error status makes getInputStream
        // throw, and callers turn that into AssertionError.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }
}
