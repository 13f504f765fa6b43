/*
 * Scales a bitmap to a screen-relative square before placing it in an ImageView.
 */
package com.midevio.master.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Sizes the float icon to the screen.
 */
public class BitmapUtil {

    /**
     * Sets bitmap on view scaled to a square of a tenth of the screen width, 48 px at least.
     */
    public static void setImageRes(Context context, ImageView view, Bitmap bitmap, int screenWidth) {
        // A null bitmap leaves the view's current image unchanged.
        if (bitmap == null) {
            return;
        }
        // Example: width 1080 gives 108 px, while width 320 gives 32, which is raised to 48.
        int size = Math.max(48, screenWidth / 10);
        view.setImageBitmap(Bitmap.createScaledBitmap(bitmap, size, size, true));
    }
}
