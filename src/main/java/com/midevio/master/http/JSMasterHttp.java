/*
 * Holds fixed endpoint addresses, each made by appending a path to one base, plus the static map
 * that remembers the active host. Only login verify and pay go through onActiveHost, which fills
 * the map on first use and lets JSAsyncTaskUtil rewrite the address. commonParams builds the game
 * and device fields that every request builder starts from.
 */
package com.midevio.master.http;

import android.content.Context;
import android.text.TextUtils;

import com.midevio.master.utils.ConfigUtil;
import com.midevio.master.utils.DeviceUtil;
import com.midevio.master.utils.HostFreeze;
import com.midevio.master.utils.JSAsyncTaskUtil;
import com.midevio.master.utils.JSUniqueIDUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The master server's addresses. urlMap[NEW_URL] holds the master host that HostFreeze made
 * active; login verify and pay orders are rewritten onto it.
 */
public class JSMasterHttp {
    public static final String BASE_URL = "https://api-one.example/";
    public static final String NEW_URL = "new_url";
    /**
     * Static and shared by all callers. It starts empty until onActiveHost fills NEW_URL.
     */
    public static final Map<String, String> urlMap = new HashMap<String, String>();

    public static final String URL_DEVICEID = BASE_URL + "sdk/device_id.php";
    public static final String URL_ACTIVE_GAME = BASE_URL + "sdk/active.php";
    public static final String URL_LOGIN_VERIFY = BASE_URL + "sdk/login_verify.php";
    public static final String URL_PAY = BASE_URL + "sdk/pay_order.php";
    public static final String URL_UPDATE_GAME = BASE_URL + "sdk/update.php";
    public static final String URL_ENTER_DATA = BASE_URL + "sdk/role_data.php";
    public static final String URL_FLOAT_MSG = BASE_URL + "sdk/float_config.php";
    public static final String URL_FLOAT_PAGE = BASE_URL + "sdk/float_page.php";
    public static final String URL_PRIVACY = BASE_URL + "sdk/privacy.php";

    public static String getUrlLoginVerify() {
        return onActiveHost(URL_LOGIN_VERIFY);
    }

    public static String getUrlPay() {
        return onActiveHost(URL_PAY);
    }

    private static String onActiveHost(String url) {
        // Only the first call, or any call that finds the entry empty, asks HostFreeze. Later
        // calls reuse the stored host.
        if (TextUtils.isEmpty(urlMap.get(NEW_URL))) {
            // the host that cshostfile.json marks active; updateHost moves on only after a failure
            urlMap.put(NEW_URL, HostFreeze.getHost(""));
        }
        String newUrl = JSAsyncTaskUtil.replaceUrl(url);
        // If the rewrite yields nothing, the fixed address is returned, so a request always has a
        // target.
        return TextUtils.isEmpty(newUrl) ? url : newUrl;
    }

    /**
     * The fields every master request carries: game, channel and device.
     */
    public static HashMap<String, Object> commonParams(Context context) {
        // A new map on every call, so each builder can add or overwrite keys without touching the
        // others.
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Each ConfigUtil call reads sdk.properties again, and a missing file gives empty strings
        // here.
        params.put("game_id", ConfigUtil.getAppgameAppId(context));
        params.put("referer", ConfigUtil.getChannelId(context));
        params.put("unique_id", JSUniqueIDUtil.getUniqueId(context));
        params.put("device_imei", DeviceUtil.getIMEI(context));
        params.put("device_model", DeviceUtil.getMobileModel());
        params.put("device_os", "Android " + DeviceUtil.getSystemVersionRelease());
        return params;
    }
}
