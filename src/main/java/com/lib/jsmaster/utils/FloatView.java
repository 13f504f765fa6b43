/*
 * Keeps one float button per process, added as a window through the WindowManager of the latest
 * context. createFloatView removes any earlier button first, so at most one is ever attached.
 * showFloat and hideFloat only toggle visibility, and they do nothing before creation or after
 * removeFloat.
 */
package com.lib.jsmaster.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The test channel's float button, in a window over the game. A tap hides it and runs the
 * listener it was created with.
 */
public class FloatView {
    private static FloatView instance;
    private Context context;
    private WindowManager windowManager;
    private TextView button;

    public static synchronized FloatView getInstance(Context context) {
        if (instance == null) {
            instance = new FloatView();
        }
        // Reassigned on every call, so a later createFloatView uses the most recent context passed
        // in.
        instance.context = context;
        return instance;
    }

    public void createFloatView(final View.OnClickListener listener) {
        // Removing first keeps repeated calls from stacking more than one window.
        removeFloat();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        button = new TextView(context);
        button.setText("测试浮标");
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.rgb(0, 120, 215));
        button.setPadding(20, 20, 20, 20);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before the listener runs, so showFloat is needed to bring it back.
                hideFloat();
                listener.onClick(v);
            }
        });
        // FLAG_NOT_FOCUSABLE keeps the window from taking key input, so keys keep reaching the
        // game behind it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Pins the button to the left edge, centered vertically.
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        windowManager.addView(button, params);
    }

    public void showFloat() {
        if (button != null) {
            button.setVisibility(View.VISIBLE);
        }
    }

    public void hideFloat() {
        if (button != null) {
            button.setVisibility(View.GONE);
        }
    }

    public void removeFloat() {
        if (button != null) {
            // removeViewImmediate detaches the view at once; button is then cleared, so a later
            // call does nothing.
            windowManager.removeViewImmediate(button);
            button = null;
        }
    }
}
