/*
 * Reads and writes single values in the private preferences file named by NAME. The typed accessor
 * is chosen from the runtime class of the default or of the value.
 */
package com.cs.csgamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The CS SDK's preferences. A value is read back as the type of its default.
 */
public class SharedPreferenceUtil {
    private static final String NAME = "cs_sdk";

    public static Object getPreference(Context context, String key, Object defValue) {
        SharedPreferences preferences = preferences(context);
        // The branch depends on defValue, so the default must match the stored type. For example,
        // getPreference(c, k, 0) reads an int, and a null default falls through to getString with
        // "null" as its default.
        if (defValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return preferences.getLong(key, (Long) defValue);
        }
        return preferences.getString(key, String.valueOf(defValue));
    }

    public static void savePreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Every other type, including Float, String and null, is stored as its String.valueOf
            // text.
            editor.putString(key, String.valueOf(value));
        }
        // commit writes synchronously and returns only after the file is saved.
        editor.commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
