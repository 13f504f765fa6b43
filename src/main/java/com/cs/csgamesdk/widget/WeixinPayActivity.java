/*
 * Publishes itself through a static field so other screens can reach it, and forwards every extra
 * of its own intent to PayActivity.
 */
package com.cs.csgamesdk.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Holds the pay flow's place in the game's task: opens PayActivity with the order extras it was
 * given and stays until the pay page finishes it.
 */
public class WeixinPayActivity extends Activity {
    public static Activity payActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is reassigned on every creation, including a recreation.
        payActivity = this;
        // A null state means a first start, so PayActivity is not launched a second time after a
        // recreation.
        if (savedInstanceState == null) {
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
        }
    }
}
