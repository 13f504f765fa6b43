/*
 * Keeps a rotating host list in a JSON file in app storage, seeded from an asset of the same name.
 * Each entry has a url and a boolean state, and state marks the active entry. getHost returns the
 * active url. When the caller passes that same url, the next entry (wrapping to the first) becomes
 * active and the file is rewritten on a background thread. initHostConf must run first, because it
 * stores the Context every later call relies on.
 */
package com.midevio.master.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HostFreeze {
    /**
     * Set by initHostConf; while it is null, getHost returns an empty string.
     */
    private static Context mContext;
    private static String HOSTFILE = "cshostfile.json";

    private HostFreeze() {

    }

    //初始化Host配置
    public static void initHostConf(Context context) {
        try {
            mContext = context;
            File hostFile = new File(context.getFilesDir(), HOSTFILE);
            // An existing file is kept, so rotations written by updateHostState survive restarts.
            // The asset is copied only on first use or after the file is removed.
            if (hostFile.exists()) {
                return;
            } else {
                InputStream inputStream = context.getAssets().open(HOSTFILE);
                FileOutputStream outputStream = new FileOutputStream(hostFile);
                byte[] buff = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(buff)) != -1) {
                    outputStream.write(buff, 0, len);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            }
        } catch (Exception e) {
            // A missing asset or a failed write is only logged, which can leave the host file
            // absent or partly written.
            LogUtil.d(e.toString());
        }
        return;
    }

    /**
     * Marks every entry whose url equals newurl as active and all others inactive, then writes the
     * whole array back. The work runs on a new thread, so the file changes after getHostConfig has
     * already returned.
     */
    private static void updateHostState(final JSONArray array, final String newurl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject object = array.getJSONObject(i);
                        String url = object.getString("url");
                        if (url.equals(newurl)) {
                            object.put("state", true);
                        } else {
                            object.put("state", false);
                        }
                    } catch (JSONException e) {
                        LogUtil.d(e.toString());
                    }
                }
                //文件重写, not while getHostConfig reads it
                synchronized (HostFreeze.class) {
                    try {
                        File hostFile = new File(mContext.getFilesDir(), HOSTFILE);
                        FileOutputStream outputStream = new FileOutputStream(hostFile);
                        OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF-8");
                        writer.write(array.toString());
                        writer.flush();
                        writer.close();
                    } catch (Exception e) {
                        LogUtil.d(e.toString());
                    }
                }
            }
        }).start();
    }

    public static String getHost(String url) {
        // Records the last url passed in, whether or not a host is found.
        oldUrl = url;
        if (mContext == null) {
            return "";
        }
        File hostFile = new File(mContext.getFilesDir(), HOSTFILE);
        if (hostFile.isFile() && hostFile.exists()) { //判断文件是否存在
            Log.e("host", "存在文件");
        } else {
            Log.e("host", "不存在文件");
            // Recreates the file from the asset if it was deleted after init.
            initHostConf(mContext);
        }
        return getHostConfig(url);
    }

    public static String oldUrl;

    /**
     * Only the first entry with state true is considered. With an empty url argument it is
     * returned as is; otherwise the argument decides whether the list rotates.
     */
    private static synchronized String getHostConfig(String url) {
        File hostFile = new File(mContext.getFilesDir(), HOSTFILE);
        if (hostFile.exists() && hostFile.isFile()) {
            try {
                //read host file
                FileInputStream inputStream = new FileInputStream(hostFile);
                StringBuffer buffer = new StringBuffer();
                byte[] buff = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(buff)) != -1) {
                    buffer.append(new String(buff, 0, len));
                }
                inputStream.close();
                LogUtil.e("libMaster", "host:" + buffer.toString());
                String newHost = "";
                //json array
                JSONArray array = new JSONArray(buffer.toString());
                boolean isOk = false;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    isOk = object.getBoolean("state");
                    if (isOk) {
                        if (TextUtils.isEmpty(url)) {
                            return object.getString("url");
                        } else {
                            // A match means the caller passed the active host, so the next entry
                            // becomes active: with three entries and the third active, the first
                            // takes over. If the active url differs from the argument, it is
                            // returned with no change.
                            if (object.getString("url").equals(url)) { //相同
                                //数据文件更新,下一个激活
                                if (i == array.length() - 1) {
                                    newHost = array.getJSONObject(0).getString("url");
                                } else {
                                    newHost = array.getJSONObject(i + 1).getString("url");
                                }
                                //更新host
                                updateHostState(array, newHost);
                            } else {
                                newHost = object.getString("url");
                            }
                            return newHost;
                        }
                    }
                }
                // When no entry is active, the first one is activated and returned. An empty array
                // makes getJSONObject(0) throw, and the catch turns that into an empty string.
                Log.e("host", "不存在激活url");
                newHost = array.getJSONObject(0).getString("url");
                updateHostState(array, newHost);
                return newHost;
            } catch (Exception e) {
                // An unreadable file or malformed JSON also ends in an empty string.
                LogUtil.d(e.toString());
            }
        } else {
            return "";
        }

        return "";
    }


}
