/*
 * Drives the game's update check under Robolectric: each test sets the stub server's answer with
 * Stub.config, clicks the check button and then acts on the dialog the check opens. The resume
 * test pre-writes pieces of the package and their offsets into AppPreference, then compares the
 * finished file with a direct download and inspects the recorded Range headers. Other tests cover
 * a save failure, a browser handoff and the no-update path.
 */
package com.lanriza.zscylycs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;

import com.midevio.master.utils.AppPreference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Update check: the forced-update dialog, the in-app download in three ranges with resume, the
 * browser download, and no update.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final String PACKAGE = "https://api-one.example/download/game_v2.apk";
    private GameActivity game;

    @Before
    public void setUp() {
        Stub.reset();
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Draining every activity queued at startup means a test's next getNextStartedActivity
        // returns only what the update flow starts.
        while (shadowOf(game).getNextStartedActivity() != null) {
            // the login screen and the permission request that the game's start opened
        }
    }

    private Dialog checkUpdate() {
        Stub.find(game.getWindow().getDecorView(), "检查更新").performClick();
        // Waiting until the status text shows the check's prefix ensures getLatestDialog returns
        // the dialog opened by this check, not an earlier one.
        Stub.await("update check", () -> Stub.status(game).startsWith("检查更新"));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-port")
    public void newerVersionDownloadsInThreeRangesResumesAndInstalls() throws Exception {
        Stub.config("update_version=2");
        byte[] whole = download(PACKAGE);
        // an earlier download stopped part way: each range holds its first 1000 bytes
        File apk = new File(new File(Environment.getExternalStorageDirectory(), "csFile"), "game_v2.apk");
        apk.getParentFile().mkdirs();
        AppPreference preference = AppPreference.getInstance(game);
        int third = whole.length / 3;
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            for (int i = 0; i < 3; i++) {
                file.seek(third * i);
                file.write(whole, third * i, 1000);
                // Each thread key holds the absolute offset its range reached, its start third * i
                // plus the 1000 bytes written; for 30000 bytes that is 1000, 11000 and 21000.
                preference.putLong("thread" + i, third * i + 1000);
            }
        }
        preference.putBoolean("isFrist", false);

        Dialog dialog = checkUpdate();
        assertEquals("检查更新: 有新版本", Stub.status(game));
        WindowManager.LayoutParams size = dialog.getWindow().getAttributes();
        // The dialog height is 16/15 of its width, truncated to int: a width of 450 pixels gives
        // 480.
        assertEquals((int) (16f / 15 * size.width), size.height);
        Stub.config("reset=1");
        Stub.find(dialog.getWindow().getDecorView(), "立即更新").performClick();
        // The install intent is polled for rather than expected when the click returns.
        Stub.await("install", () -> shadowOf(game).peekNextStartedActivity() != null);

        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // A byte-for-byte match shows the resumed ranges filled every gap after the pre-written
        // pieces.
        assertArrayEquals(whole, Files.readAllBytes(apk.toPath()));
        assertEquals(apk.getAbsolutePath(), preference.getString("updataFile", ""));
        List<String> ranges = new ArrayList<>();
        JSONArray requests = Stub.requests("/download/game_v2.apk");
        for (int i = 0; i < requests.length(); i++) {
            ranges.add(requests.getJSONObject(i).optString("range"));
        }
        // Each range resumes at its saved offset; for 30000 bytes they are bytes=1000-9999,
        // bytes=11000-19999 and bytes=21000-30000, the last ending at whole.length itself.
        // containsAll ignores any other requests recorded for the path.
        assertTrue(ranges.toString(), ranges.containsAll(List.of("bytes=1000-" + (third - 1),
                "bytes=" + (third + 1000) + "-" + (2 * third - 1), "bytes=" + (2 * third + 1000) + "-" + whole.length)));
    }

    @Test
    public void aPackageThatCantBeSavedIsReportedAndCanBeRetried() throws Exception {
        Stub.config("update_version=2");
        // a file stands where the download folder should be
        Files.write(new File(Environment.getExternalStorageDirectory(), "csFile").toPath(), new byte[]{1});
        Dialog dialog = checkUpdate();
        View update = Stub.find(dialog.getWindow().getDecorView(), "立即更新");
        update.performClick();
        Stub.await("failure shown", () -> Stub.find(dialog.getWindow().getDecorView(), "下载失败，请重试") != null);
        // The button stays enabled after the failure, which is what allows a retry.
        assertTrue(update.isEnabled());
    }

    @Test
    public void browserPackageOpensInTheBrowser() {
        Stub.config("update_version=2&is_browser=1");
        Dialog dialog = checkUpdate();
        Stub.find(dialog.getWindow().getDecorView(), "立即更新").performClick();
        // The browser intent is read straight after the click without waiting, and carries the
        // package URL unchanged.
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(PACKAGE, browser.getDataString());
    }

    @Test
    public void noNewerVersionDeletesTheOldPackage() throws Exception {
        File old = new File(game.getFilesDir(), "old.apk");
        Files.write(old.toPath(), new byte[]{1});
        // updataFile is the key the resume test finds set after an install; here it points the
        // no-update path at the package to delete.
        AppPreference.getInstance(game).putString("updataFile", old.getAbsolutePath());
        checkUpdate();
        assertEquals("检查更新: 已是最新", Stub.status(game));
        assertFalse(old.exists());
    }

    /**
     * Fetches the whole package from the URL the game uses, giving reference bytes for the partial
     * file and the final comparison.
     */
    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
