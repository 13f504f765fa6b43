/*
 * Abstract splash screen for games: onCreate makes the window full screen with no title, calls the
 * subclass hook onSplashBefore, fills the screen with a centred red text view, then calls
 * onSplashFinish 2000 ms later.
 */
package com.lib.jsmaster.sdk;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midevio.master.api.JSMasterActivity;

/**
 * 模拟闪屏页, 显示2秒后调用onSplashFinish
 */
public abstract class JSMasterSplashActivity extends JSMasterActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Window features have to be requested before content is set, so this stays ahead of
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        onSplashBefore(this, savedInstanceState);

        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(layoutParams);
        TextView splashTxt = new TextView(this);
        splashTxt.setLayoutParams(layoutParams);
        splashTxt.setGravity(Gravity.CENTER);
        splashTxt.setTextColor(Color.RED);
        splashTxt.setTextSize(25);
        splashTxt.setText("模拟闪屏页\n如果渠道有闪屏页,将被替代");
        linearLayout.addView(splashTxt);
        setContentView(linearLayout);

        // The Handler is created on the thread running onCreate, so onSplashFinish runs there;
        // nothing removes the posted runnable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onSplashFinish();
            }
        }, 2000);


    }


}
