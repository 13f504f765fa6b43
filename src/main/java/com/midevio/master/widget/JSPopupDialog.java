/*
 * Shows the float menu's web page full size in a dialog and connects it to native features.
 * processLogic enables JavaScript and DOM storage and registers the two bridge objects. It also
 * sets a chrome client that routes the page's file input to a system picker, then loads the page.
 * The picked file comes back through uploadFile. On dismissal, the bridge's isShowFloat decides
 * whether JSFloatViewManager shows the float again.
 */
package com.midevio.master.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.midevio.master.entity.user.JSMasterGotUserInfo;
import com.midevio.master.http.JSMasterHttp;
import com.midevio.master.utils.ConfigUtil;
import com.midevio.master.utils.JSDownloadGame;
import com.midevio.master.utils.QRCodeDowload;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The float menu's page: a web view of the master server's float page for the user, bridged to
 * the SDK by JSFloatJSImpl (window.JSFloatJSImpl) and JSDownloadGame (window.JSDownloadGame).
 * When it closes, the float comes back unless the page hid it.
 */
public class JSPopupDialog extends BaseDialog {
    /**
     * Request code for the file picker; the activity's result for this code must reach uploadFile,
     * or the page's file input never completes.
     */
    public static final int FILE_CHOOSER_REQUEST = 10001;

    private Activity mActivity;
    private JSMasterGotUserInfo userInfo;
    private WebView webView;
    private JSFloatJSImpl jsImpl;
    /**
     * Held between onShowFileChooser and uploadFile; null means no picker is pending.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public JSPopupDialog(Activity activity, JSMasterGotUserInfo userInfo) {
        super(activity, 1.0F);
        this.mActivity = activity;
        this.userInfo = userInfo;
    }

    @Override
    protected void loadLayout() {
        setContentView("cs_float_popup");
    }

    @Override
    protected void findViewById() {
        webView = (WebView) findViewById("wv_float_page");
    }

    @Override
    protected void processLogic() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        jsImpl = new JSFloatJSImpl(mActivity, this);
        // Registered before any page loads so the names exist on the page's window object;
        // initView runs only after this setup.
        webView.addJavascriptInterface(jsImpl, "JSFloatJSImpl");
        webView.addJavascriptInterface(new JSDownloadGame(mActivity), "JSDownloadGame");
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                filePathCallback = callback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                mActivity.startActivityForResult(intent, FILE_CHOOSER_REQUEST);
                return true;
            }
        });
        initView();
    }

    @Override
    protected void setListener() {
        webView.setOnLongClickListener(new QRCodeDowload(mActivity, webView));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // jsImpl is created in processLogic, so this listener depends on processLogic
                // having run before the dialog can be dismissed.
                if (jsImpl.isShowFloat) {
                    JSFloatViewManager.getInstance().showFloatView(mActivity);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // the page's own buttons reach the SDK through the bridges; the dialog has none
    }

    /**
     * Loads the user's float page. Runs before every show; on the first, the page loads once the
     * dialog has made its web view.
     */
    public void initView() {
        if (webView != null) {
            // Each value is URL-encoded separately, so a user name of a&b is sent as a%26b and
            // cannot start a new query field.
            webView.loadUrl(JSMasterHttp.URL_FLOAT_PAGE + "?game_id=" + encode(ConfigUtil.getAppgameAppId(mActivity))
                    + "&username=" + encode(userInfo.getUserName()) + "&token=" + encode(userInfo.getToken()));
        }
    }

    /**
     * Hands the file the player chose to the page; a cancelled choice hands it nothing.
     */
    public void uploadFile(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST || filePathCallback == null) {
            return;
        }
        // A cancelled picker or a result without data gives null, and the page then receives null
        // rather than an empty array.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        // Cleared so that a second result for the same request code does not answer a callback
        // already used.
        filePathCallback = null;
    }

    /**
     * String.valueOf turns a null value into the text "null". The catch returns the value
     * unencoded, though Java guarantees UTF-8 support.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }
}
