/*
 * Shows a web payment page for an order and reports the result to CSGameSDK.payCallback.
 * processLogic builds the page URL from the Intent extras read in getExtraParams and loads it into
 * the WebView set up in findViewById, so both of those must run first. The page reports its
 * outcome through the payCallback JavaScript bridge, and the close button turns the stored outcome
 * into a success or failure callback. App payment schemes are handed to an external app, and most
 * exits also finish the activity held in WeixinPayActivity.payActivity.
 */
package com.cs.csgamesdk.widget;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.cs.csgamesdk.http.httplibrary.RequestParams;
import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.ui.PayBaseActivity;
import com.midevio.master.utils.DeviceUtil;

public class PayActivity extends PayBaseActivity {

	private WebView mWebView;
	private TextView mTxtClose;

	private String game;
	private String userName;
	private String body;

	private String orderId;
	private String total_fee;
	
	private boolean isSuccess =false;
	private Context context;

	private String extra_info;

	private String server;

	private RequestParams mParams;

	private String gameID;

	@Override
	public void onClick(View v) {
		// Only makes the status and navigation bars translucent; a click does nothing else.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void findViewById() {
		mWebView = (WebView) findViewById("jq_yibaopay_webview");
		mTxtClose = (TextView) findViewById("txt_pay_close");

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);

		// enable navigator.geolocation
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");

		// enable Web Storage: localStorage, sessionStorage
		webSettings.setDomStorageEnabled(true);

		// Exposes JSCallback to page scripts as payCallback, the only way the page can report the
		// payment result.
		mWebView.addJavascriptInterface(new JSCallback(),"payCallback");
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	@Override
	protected void loadViewLayout() {
		setContentView("cs_yibaopay_dialog");
	}

	@Override
	protected void processLogic() {
		mParams = new RequestParams();
		mParams.put("game",game);
		mParams.put("username",userName);
		mParams.put("amount", total_fee);
		mParams.put("extra_info", extra_info);
		mParams.put("uni",DeviceUtil.getIMEI(this));
		mParams.put("game_id",gameID);
		mParams.put("_server",server);

		// The parameter string from mParams becomes the query of the payment URL, after the
		// question mark.
		String params=mParams.getParamString().trim();
		String url="https://pay.example/pay.php?"+params;
		Log.e("tag", "银联："+url);

		mWebView.loadUrl(url);
		// Resizes the window when the soft keyboard opens and keeps the keyboard hidden on entry.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if(url.contains("last_server.php")){
					PayActivity.this.finish();
					WeixinPayActivity.payActivity.finish();
				}

				// These are prefix tests, so alipay also matches alipays: and qq matches any
				// scheme that starts with those letters. If no app can take the URL, only a toast
				// appears and the page stays open.
				if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("qq") || url.startsWith("mqqapi:")) {
					Log.e("tag","处理url:"+url);
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						PayActivity.this.finish();
						WeixinPayActivity.payActivity.finish();
					} catch (Exception e) {
						Toast.makeText(PayActivity.this, "not found alipay", Toast.LENGTH_SHORT).show();
					}
					return true;
				}

				if (url.startsWith("weixin://wap/pay?")) {//微信支付
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
						PayActivity.this.finish();
						WeixinPayActivity.payActivity.finish();
					} catch (ActivityNotFoundException e) {
						Log.e("tag open", e.toString());
						Toast.makeText(PayActivity.this, "请安装微信后再试", Toast.LENGTH_SHORT).show();
						PayActivity.this.finish();
						return true;
					}catch (Exception e) {
						Log.e("tag open wx", e.toString());
					}
					return true;
				}

				// The https test is already covered by the http prefix, and any other scheme
				// reaches the final return true and is ignored.
				if (url.startsWith("http") || url.startsWith("https")) {
					view.loadUrl(url);
					return true;
				}
				return true;

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling refuses the load, so a page with a certificate error is not shown.
				handler.cancel();
			}
		});

	}

	@Override
	protected void setListener() {
		mTxtClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Success needs both a true flag and a non-null id from payFinish. Closing before
				// the page reports, or after a failed report, gives onFailure.
				if (orderId !=null&& isSuccess) {
					CSGameSDK.payCallback.onSuccess(1, orderId);
				}else {
					CSGameSDK.payCallback.onFailure();
				}
				finish();
				WeixinPayActivity.payActivity.finish();

			}
		});
	}

	@Override
	protected void getExtraParams() {
		final Intent intent = this.getIntent();
		body = intent.getStringExtra("body");
		total_fee = intent.getStringExtra("total_fee");
		userName = intent.getStringExtra("userName");
		server = intent.getStringExtra("server");
		game = intent.getStringExtra("game");
		extra_info = intent.getStringExtra("extra_info");
		gameID = intent.getStringExtra("gameID");
	}

class JSCallback{
	
	/**
	 * Page script calls this as payCallback.payFinish(success, id). It only records the values,
	 * which are read when the close button is tapped.
	 */
	@JavascriptInterface
	public void payFinish(boolean isSuccess, String id){
		PayActivity.this.isSuccess=isSuccess;
		PayActivity.this.orderId=id;
	}
	
	}

@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history; with no history, the default key handling
		// applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()){
			// On the cashier page the history step is skipped, and both activities close instead.
			if (mWebView.getUrl().startsWith("https://mclient.alipay.com/h5/cashierPay.htm?awid=")) {
				finish();
				WeixinPayActivity.payActivity.finish();
				return true;
			}
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

}
