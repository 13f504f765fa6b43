/*
 * Calls the engine plug-in api the way the engine would. setUp clears the app singletons through
 * Stub.reset, builds a GameActivity for its context and AssetManager, then fetches api.instance(),
 * which the reset has just cleared. The tests cover asset copy, read and unzip, the crash handler
 * that writes a log file and uploads it, APK install through the FileProvider, and device queries
 * whose answers are steered through Robolectric shadows. Work the plug-in does in the background
 * is waited for with Stub.await, which also runs the main looper.
 */
package com.lanriza.zscylycs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zp.utility.api;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The engine plug-in, called as the engine calls it: api.instance() with its Activity or
 * AssetManager.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    private GameActivity activity;
    private AssetManager assets;
    private api plugin;

    @Before
    public void setUp() {
        Stub.reset();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        assets = activity.getAssets();
        plugin = api.instance();
    }

    /**
     * Reads a whole asset so that a copy or read can be compared byte for byte; the stream is
     * closed on return or when reading fails.
     */
    private static byte[] asset(AssetManager assets, String name) throws Exception {
        try (InputStream in = assets.open(name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void copiesReadsAndUnzipsAssets() throws Exception {
        File target = new File(activity.getFilesDir(), "data/sdk.properties");
        // CopyFileThread returns before the copy is done, so the test polls until the target has
        // bytes.
        plugin.CopyFileThread(assets, "sdk.properties", target.getPath(), true);
        Stub.await("copy", () -> target.length() > 0);
        assertArrayEquals(asset(assets, "sdk.properties"), Files.readAllBytes(target.toPath()));
        // The last argument decides whether an existing target is replaced: false leaves the
        // copied sdk.properties and returns false, true overwrites it with res.zip and returns
        // true.
        assertFalse(plugin.CopyFile(assets, "res.zip", target.getPath(), false));
        assertTrue(plugin.CopyFile(assets, "res.zip", target.getPath(), true));
        assertArrayEquals(asset(assets, "res.zip"), Files.readAllBytes(target.toPath()));
        assertArrayEquals(asset(assets, "res.zip"), plugin.ReadFile(assets, "res.zip"));
        // A missing asset yields null rather than an exception.
        assertNull(plugin.ReadFile(assets, "missing.bin"));

        File out = new File(activity.getFilesDir(), "res");
        File version = new File(out, "config/version.txt");
        // The output path keeps its trailing slash; this first unzip, without cover, extracts into
        // a folder that is still empty.
        plugin.UnZipFile(assets, "res.zip", out.getPath() + "/", false);
        Stub.await("unzip", () -> new File(out, "readme.txt").exists() && version.length() > 0);
        assertEquals("1.0.0\n", new String(Files.readAllBytes(version.toPath()), "UTF-8"));
        // The version file is cut to 3 bytes; only the unzip with cover true brings back the
        // 6-byte "1.0.0\n", so the wait ends on length 6.
        Files.write(version.toPath(), "old".getBytes());
        plugin.UnZipFile(assets, "res.zip", out.getPath() + "/", true);
        Stub.await("unzip with cover", () -> version.length() == 6);
    }

    @Test
    public void uncaughtExceptionIsSavedUploadedAndPassedOn() throws Exception {
        // The previous default handler is kept for the finally block, and a recording handler is
        // installed first so that the plug-in's handler has one to pass the crash on to.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] passedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn[0] = ex);
        try {
            plugin.InitCatchException(activity);
            // The account is set before the crash so that the upload can carry it as uname.
            plugin.SetAccount("olga");
            IllegalStateException crash = new IllegalStateException("boom & bust");
            // The installed handler is invoked directly on this thread rather than by throwing, so
            // the test thread keeps running.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(crash, passedOn[0]);
            String log = new String(Files.readAllBytes(new File(activity.getExternalFilesDir(null), "JavaError.txt").toPath()), "UTF-8");
            // The log in the external files folder must begin with the handler's start and capture
            // lines and end with its last marker line.
            assertTrue(log, log.startsWith("启动异常捕获\n捕捉到了异常\nuncaughtException---------11111111111\n"));
            assertTrue(log, log.endsWith("uncaughtException---------4444444444\n"));
            // The upload runs in the background; the server logs exactly one request to
            // /getError.php, made over TLS, with the account and the exception text in its params.
            Stub.await("upload", () -> Stub.requests("/getError.php").length() == 1);
            assertTrue(Stub.requests("/getError.php").getJSONObject(0).getBoolean("tls"));
            JSONObject upload = Stub.requests("/getError.php").getJSONObject(0).getJSONObject("params");
            assertEquals("olga", upload.getString("uname"));
            assertTrue(upload.getString("error"), upload.getString("error").contains("IllegalStateException: boom & bust"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void installApkUsesTheFileProvider() throws Exception {
        File apk = new File(activity.getFilesDir(), "game.apk");
        Files.write(apk.toPath(), new byte[]{1, 2});
        plugin.InstallAPK(activity, apk.getPath());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The data is a content URI under this package's fileprovider authority, in which the
        // app's files folder appears as files/.
        assertEquals("content://com.lanriza.zscylycs.fileprovider/files/game.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void deviceQueriesAnswerFromTheDevicesState() throws Exception {
        String hardware = null;
        // The expected value is computed from the machine running the test: the text after the
        // first colon of the first Hardware line, leading space kept, or null if there is no such
        // line.
        for (String line : Files.readAllLines(new File("/proc/cpuinfo").toPath())) {
            if (line.contains("Hardware")) {
                hardware = line.split(":")[1];
                break;
            }
        }
        assertEquals(hardware, plugin.GetCpuInfo());
        // Max heap is given in whole megabytes, with each integer division truncating.
        assertEquals((int) (Runtime.getRuntime().maxMemory() / 1024 / 1024), plugin.GetMaxMemory(activity));

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 300L*1024*1024 bytes of available memory comes back as 300, so the result is in
        // megabytes.
        memory.availMem = 300L * 1024 * 1024;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(300, plugin.GetAndroidRemianMemory(activity));

        assertFalse(plugin.IsHeteromorphism(activity));
        // Turning on this one system feature is enough to flip IsHeteromorphism to true.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(plugin.IsHeteromorphism(activity));

        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // With no SIM operator the no-carrier text is returned; setting an operator code changes
        // the answer to a carrier name.
        assertEquals("无运营商", plugin.GetMobileCarrier(activity));
        shadowOf(telephony).setSimOperator("46001");
        assertEquals("中国联通", plugin.GetMobileCarrier(activity));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wifi is reported from the connection type alone, while a mobile connection also needs
        // the telephony network type, where LTE gives 4G.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("Wifi", plugin.GetNetworkType(activity));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("4G", plugin.GetNetworkType(activity));
        // With no active network, the no-service text is returned.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("无服务", plugin.GetNetworkType(activity));
    }
}
