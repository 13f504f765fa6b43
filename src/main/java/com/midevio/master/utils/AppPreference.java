/*
 * Lazily created singleton over one private preference file. It offers typed get and put methods
 * plus named accessors for the SDK's stored values. It holds the application context's
 * preferences, so the static instance never keeps an activity alive.
 */
package com.midevio.master.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The master SDK's preferences: activation state, unique id, platform id, user name, update
 * download positions.
 */
public class AppPreference {
    private static final String NAME = "jsmaster_sdk";
    private static AppPreference appPreference;
    private final SharedPreferences preferences;

    private AppPreference(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two concurrent first calls cannot both create an instance. The context
     * passed on later calls is ignored.
     */
    public static synchronized AppPreference getInstance(Context context) {
        if (appPreference == null) {
            appPreference = new AppPreference(context);
        }
        return appPreference;
    }

    public static void initSharePreference(Context context) {
        getInstance(context);
    }

    /**
     * The instance made by initSharePreference or getInstance.
     */
    public static AppPreference instance() {
        // Returns null until getInstance or initSharePreference has run once.
        return appPreference;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // Every put uses commit, which writes synchronously before returning. All named setters go
        // through these methods.
        preferences.edit().putBoolean(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    /**
     * A device needs activating until it holds a unique id from the server.
     */
    public boolean isNeedActivation() {
        // The key JSUNIQUEID defaults to empty, so a missing key and a stored empty value both
        // count as needing activation.
        return TextUtils.isEmpty(getString("JSUNIQUEID", ""));
    }

    public String getPlatformId() {
        return getString("platform_id", "");
    }

    public void setPlatformId(String platformId) {
        putString("platform_id", platformId);
    }

    public String getUserName() {
        return getString("user_name", "");
    }

    public void setUserName(String userName) {
        putString("user_name", userName);
    }

    /**
     * These long values read as 0 when they were never stored.
     */
    public long getLoginSystemTime() {
        return getLong("login_system_time", 0);
    }

    public long getTokenExpiresIn() {
        return getLong("token_expires_in", 0);
    }

    public long getRefreshTokenExpiresIn() {
        return getLong("reflash_token_expires_in", 0);
    }
}
