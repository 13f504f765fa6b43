/*
 * Converts between dp and pixels and reports screen size and orientation. All values come from the
 * context's current display metrics and configuration.
 */
package com.midevio.master.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen sizes and dp conversion.
 */
public class DesityUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getWidthMetrics(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getHeightMetrics(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    public static int getScreenDirection(Context context) {
        // Any value other than landscape, undefined included, is reported as portrait.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Width in dp.
     */
    public static int getScreenWidth(Context context) {
        // The cast truncates: 1080 px at density 2.75 is 392.7, returned as 392.
        return (int) (getWidthMetrics(context) / metrics(context).density);
    }

    /**
     * Height in dp.
     */
    public static int getScreenHeight(Context context) {
        return (int) (getHeightMetrics(context) / metrics(context).density);
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
