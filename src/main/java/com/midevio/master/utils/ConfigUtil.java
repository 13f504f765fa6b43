/*
 * Reads sdk.properties from the assets again on every call, with no caching. loadConfig copies all
 * entries into a JSMasterSDKConfigInfo and records game_id as the platform id. get and its two
 * shortcuts return one value, or an empty string.
 */
package com.midevio.master.utils;

import android.content.Context;

import com.midevio.master.entity.JSMasterSDKConfigInfo;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads assets/sdk.properties. game_id is the game's id on the master server (its platform id),
 * channel_id the package's channel.
 */
public class ConfigUtil {
    private static final String FILE = "sdk.properties";

    /**
     * Every entry of the file; errorCode -1 when the file can't be read, -2 when a key asked for
     * is missing.
     */
    public static JSMasterSDKConfigInfo loadConfig(Context context, String[] keys) {
        JSMasterSDKConfigInfo info = new JSMasterSDKConfigInfo();
        Properties properties = load(context);
        if (properties == null) {
            info.setErrorCode(-1);
            return info;
        }
        for (String name : properties.stringPropertyNames()) {
            info.getSdkConfigMap().put(name, properties.getProperty(name));
        }
        // Every key is checked, and the code is set to -2 if any is missing. The map is already
        // filled, so callers still get the entries present: keys {game_id, channel_id} with only
        // game_id in the file give -2.
        for (String key : keys) {
            if (!properties.containsKey(key)) {
                info.setErrorCode(-2);
            }
        }
        // This runs even when keys are missing; an absent game_id stores an empty platform id.
        AppPreference.getInstance(context).setPlatformId(properties.getProperty("game_id", ""));
        return info;
    }

    public static String getAppgameAppId(Context context) {
        return get(context, "game_id");
    }

    public static String getChannelId(Context context) {
        return get(context, "channel_id");
    }

    public static String get(Context context, String key) {
        Properties properties = load(context);
        return properties == null ? "" : properties.getProperty(key, "");
    }

    private static Properties load(Context context) {
        try (InputStream in = context.getAssets().open(FILE)) {
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } catch (Exception e) {
            // Any failure, whether a missing asset or an unreadable file, becomes null, which
            // callers treat as no file.
            return null;
        }
    }
}
