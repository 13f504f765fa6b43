/*
 * Acts as a long-click handler for a WebView. When the pressed element is an image whose URL
 * contains a fixed QR code file name, it passes that URL to ImageDowload.loadBitmap. Returning
 * false leaves the long press unconsumed, so other handlers still receive it.
 */
package com.midevio.master.utils;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

/**
 * DESC: 保存二维码到本地
 */
public class QRCodeDowload implements View.OnLongClickListener {

    private WebView mWebview;
    private Activity mActivity;

    public QRCodeDowload(Activity activity, WebView webView) {
        this.mWebview=webView;
        this.mActivity=activity;
    }

    @Override
    public boolean onLongClick(View view) {
        WebView.HitTestResult result = mWebview.getHitTestResult();
        if(result.getType()==WebView.HitTestResult.IMAGE_TYPE&&result.getExtra().contains("cs_wechat_qrcode.jpg")){
            ImageDowload.loadBitmap(mActivity,result.getExtra(),null);
        }
        return false;
    }
}
