/*
 * Stores one string under a single key, so each save replaces the previous one and the reader gets
 * only the latest.
 */
package com.lib.jsmaster.utils;

import android.content.Context;

import com.midevio.master.entity.pay.JSMasterCpPayInfo;

/**
 * Keeps the test channel's latest pay attempt, for its pay and user-center screens.
 */
public class SavePayDataUtil {
    private static final String KEY = "pay_data";

    public static void savePayData(Context context, String method, int count, JSMasterCpPayInfo payInfo) {
        // For example, method "wx" with count 2 stores "wx 第2次: " followed by payInfo's text.
        SharedPreferencesUtil.put(context, KEY, method + " 第" + count + "次: " + payInfo);
    }

    public static String getPayData(Context context) {
        return SharedPreferencesUtil.get(context, KEY);
    }
}
