/*
 * Downloads an image on an AsyncTask, decodes it and saves it as a PNG under DCIM/Camera on
 * external storage. It then asks the media scanner to index the file and hands the bitmap to the
 * callback on the main thread. getBitmap reads a saved file back from the same folder. Both paths
 * rebuild the folder path into the static fields on every call, so those fields always hold the
 * paths of the last call.
 */
package com.midevio.master.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.midevio.master.callback.JSMasterCallBack;
import com.midevio.master.entity.JSMasterErrorInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageDowload {

    //保存图片路径
    private static String SAVE_PIC_PATH;
    //保存的确切路径
    private static String SAVE_REAL_PATH;

    /**
     * Connection errors, a non-200 status and undecodable data all report onFailed with the same
     * code. onFailed runs on the background thread, while onSuccess is posted to the main looper.
     */
    public static void loadBitmap(Context context, String sUrl, JSMasterCallBack<Bitmap> callback) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    URL url = new URL(sUrl);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setConnectTimeout(5 * 1000);
                    con.setRequestMethod("GET");
                    con.connect();
                    if (con.getResponseCode() == 200) {
                        final Bitmap bitmap = BitmapFactory.decodeStream(con.getInputStream());
                        if (bitmap == null) {
                            if (callback != null) {
                                callback.onFailed(new JSMasterErrorInfo(-1003001,"下载出错"));
                            }
                        } else {
                            if (callback != null) {
                                // With a callback, the file is named after the last URL segment,
                                // so downloading the same URL again overwrites it. Without a
                                // callback, a timestamp name is used instead.
                                saveForCamera(context, bitmap, getSaveFileName(sUrl), "");
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess(bitmap);
                                    }
                                });
                            } else {
                                saveForCamera(context, bitmap, getFileName() + ".png", "");
                            }
                        }
                    } else if (callback != null) {
                        callback.onFailed(new JSMasterErrorInfo(-1003001,"下载出错"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailed(new JSMasterErrorInfo(-1003001,"下载出错"));
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs after every download, failed ones included, because doInBackground returns
                // null in all cases.
                Log.e("master", "图片保存成功");
            }
        }.execute();
    }

    /**
     * Takes the text after the last slash, including any query string, and falls back to a
     * timestamp name when there is no slash. The name keeps the URL's extension even though the
     * data is written as PNG.
     */
    private static String getSaveFileName(String sUrl) {
        String name;
        int index = sUrl.lastIndexOf("/");
        if (index != -1) {
            name = sUrl.substring(index + 1);
        } else {
            name = getFileName();
        }
        return name;
    }

    private static String getFileName() {
        return getCharacterAndNumber();
    }


    private static String getCharacterAndNumber() {
        // A 14-digit timestamp down to the second, so two saves in the same second get the same
        // name and the later one replaces the earlier.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(new Date(System.currentTimeMillis()));
    }


    /**
     * Returns null when the file is missing or cannot be decoded. The stream is closed in finally
     * even when decoding throws.
     */
    public static Bitmap getBitmap(Context context, String fileName) {
        Bitmap bitmap = null;
        SAVE_PIC_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();//获取跟目录
        SAVE_REAL_PATH = SAVE_PIC_PATH + "/DCIM/Camera/";
        File bitmapFile = new File(SAVE_REAL_PATH, fileName);
        if (!bitmapFile.exists()) {
            return bitmap;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(bitmapFile);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * savePathGen is appended to the Camera folder, so an empty string saves directly into it. The
     * file is created if needed, then truncated and overwritten as PNG; the quality value 100 is
     * ignored for this lossless format.
     */
    public static void saveForCamera(Context context, Bitmap bitmap, String fileName, String savePathGen) {
        SAVE_PIC_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();//获取跟目录
        SAVE_REAL_PATH = SAVE_PIC_PATH + "/DCIM/Camera/";
        String savePath;
        File path;
        savePath = SAVE_REAL_PATH + savePathGen;
        path = new File(savePath);
        //文件
        if (!path.exists()) {
            path.mkdirs();
        }
        File file = new File(savePath, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream fileOutputStream = null;
        //文件流
        try {
            fileOutputStream = new FileOutputStream(file);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bufferedOutputStream);
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The scan broadcast is sent even when writing failed, because IO errors are only printed.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }


}
