/*
 * Keeps a single line of text about the latest role submission in the private preference file
 * sdk_test under the key submit_data, and reads it back. Each save replaces the previous line, so
 * only the newest submission survives.
 */
package com.lib.jsmaster.utils;

import android.content.Context;

import com.midevio.master.contacts.JSMasterGameAction;
import com.midevio.master.entity.user.JSMasterPlatformSubUserInfo;

/**
 * The test channel's preferences; keeps the latest role data the game submitted.
 */
public class SharedPreferencesUtil {
    private static final String NAME = "sdk_test";
    private static final String KEY = "submit_data";

    public static void saveData(Context context, String method, int count, JSMasterGameAction action, JSMasterPlatformSubUserInfo userInfo) {
        // Example: method submit, count 3 and LEVEL_UP give "submit 第3次 LEVEL_UP: server=…". The
        // role part comes from userInfo's toString, and a null userInfo prints as null.
        put(context, KEY, method + " 第" + count + "次 " + action + ": " + userInfo);
    }

    /**
     * Returns an empty string until saveData has run once.
     */
    public static String getData(Context context) {
        return get(context, KEY);
    }

    static void put(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    static String get(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
