/*
 * Exposed to WebView JavaScript. getGameUrl derives an APK file name from the URL it is given,
 * deletes an existing file of that name from the public Downloads folder, shows a toast and hands
 * the URL to UpdateService to download.
 */
package com.midevio.master.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class JSDownloadGame {

    private Activity activity;
    private String apkName;

    public JSDownloadGame(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void getGameUrl(String url) {

        if(TextUtils.isEmpty(url)) {
            return;
        }

        // The fallback name is a random number from 0 to 99 followed by a fixed suffix. It is used
        // when no name can be parsed from the URL.
        apkName = new Random().nextInt(100) + "9377.apk";
        try {

            // For URLs containing php, the name is the last path segment of each &-separated part
            // that contains url, and the last such part wins; if none matches, the random name
            // stays. For other URLs it is the URL's last path segment.
            if(url.contains("php")) {

                for(String str : url.split("&")) {
                    if(str.contains("url")) {
                        apkName = str.split("/")[str.split("/").length - 1];
                    }
                }
            }  else {

                apkName = url.split("/")[url.split("/").length - 1];
            }

        } catch (Exception e) {
            Log.e("tag","游戏下载出错");
            apkName = new Random().nextInt(100) + "9377.apk";
        }

        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        File file = new File(path, apkName);
        // The canonical-parent check means a name that resolves outside Downloads, for example one
        // containing .., is never deleted.
        if(isInDirectory(new File(path), file) && file.exists()) {
            file.delete();
            Log.e("tag","存在文件");
        } else {
            Log.e("tag","不存在文件");
        }

        String text = "正在下载";
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(activity, UpdateService.class);
        intent.putExtra("url", url);
        activity.startService(intent);
    }

    /**
     * Resolves both paths canonically, which follows .. and symbolic links, and accepts only a
     * file whose direct parent is dir. A resolution error counts as outside.
     */
    private static boolean isInDirectory(File dir, File file) {
        try {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(dir.getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }
}
