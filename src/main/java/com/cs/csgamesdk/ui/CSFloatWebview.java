/*
 * Builds a dialog whose vertical layout stacks the title, a close button and a WebView. The
 * WebView starts loading url while the dialog is still being constructed, and the close button
 * only dismisses the dialog.
 */
package com.cs.csgamesdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A web page in a dialog, under its title and a close button; type names what it is for
 * ("packet" for the red bag).
 */
public class CSFloatWebview extends Dialog {
    public CSFloatWebview(Context context, String url, String title, String type) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        Button close = new Button(context);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        WebView webView = new WebView(context);
        // JavaScript is turned on so that the loaded page's scripts can run.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes link navigation load inside this WebView rather than in an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        layout.addView(titleView);
        layout.addView(close);
        // The order of the addView calls sets the on-screen order: title, then close, then the
        // page.
        layout.addView(webView);
        setContentView(layout);
    }
}
