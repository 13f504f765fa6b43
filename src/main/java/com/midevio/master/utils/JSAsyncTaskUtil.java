/*
 * Keeps HTTP requests pointed at the current host. updateHost asks HostFreeze for a host and
 * stores it in JSMasterHttp.urlMap under NEW_URL, and replaceUrl swaps known base prefixes for
 * that stored host.
 */
package com.midevio.master.utils;

import android.text.TextUtils;

import com.midevio.master.http.JSMasterHttp;

public class JSAsyncTaskUtil {

    private static boolean isAsync;

    public static void updateHost() {
        // isAsync skips the call while another update is running. The class lock makes a caller
        // that passed the check at the same moment wait rather than run concurrently.
        if (!isAsync) {
            synchronized (JSAsyncTaskUtil.class){
                isAsync=true;
                String host = "";
                // HostFreeze rotates to the next entry when the url passed in matches its active
                // entry. BASE_URL is passed until a host has been stored.
                String oldUrl = JSMasterHttp.urlMap.get(JSMasterHttp.NEW_URL);
                if (!TextUtils.isEmpty(oldUrl)) {
                    host = HostFreeze.getHost(oldUrl);
                } else {
                    host = HostFreeze.getHost(JSMasterHttp.BASE_URL);
                }
                if (!TextUtils.isEmpty(host)) {
                    JSMasterHttp.urlMap.put(JSMasterHttp.NEW_URL, host);
                }
                isAsync=false;

            }
        }
    }

    /**
     * Returns the url unchanged while no host is stored. Once one is stored, only the three known
     * prefixes are replaced by it, and any other url yields an empty string.
     */
    public static String replaceUrl(String url) {

        String newurl = url;
        if (!TextUtils.isEmpty(JSMasterHttp.urlMap.get(JSMasterHttp.NEW_URL))) {
            if (url.startsWith("https://api-one.example/")) {
                newurl = url.replace("https://api-one.example/", JSMasterHttp.urlMap.get(JSMasterHttp.NEW_URL));
            } else if (url.startsWith("https://api-two.example/")) {
                newurl = url.replace("https://api-two.example/", JSMasterHttp.urlMap.get(JSMasterHttp.NEW_URL));
            } else if (url.startsWith("https://api-three.example/")) {
                newurl = url.replace("https://api-three.example/", JSMasterHttp.urlMap.get(JSMasterHttp.NEW_URL));
            } else {
                newurl = "";
            }
            LogUtil.e("libMaster", "newurl:" + newurl);
        }

        return newurl;
    }
}
