/*
 * Exposes Android actions to JavaScript in a WebView through @JavascriptInterface methods. The
 * activity it keeps is used for intents, toasts, dialogs and the clipboard, and the JSPopupDialog
 * is the one closeFloat dismisses. hideFloat records a visibility flag in the public isShowFloat
 * field.
 */
package com.midevio.master.widget;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.midevio.master.utils.LogUtil;

public class JSFloatJSImpl{
    
    private Activity mActivity;
    /**
     * Starts true, so the float counts as shown until hideFloat receives "0".
     */
    public boolean isShowFloat = true;
    
    private JSPopupDialog popupDialog;


    public JSFloatJSImpl(Activity activity, JSPopupDialog dialog) {
        this.mActivity = activity;
        this.popupDialog = dialog;
    }
    
    /**用浏览器打开链接**/
    @JavascriptInterface
    public void openBrowser(String url){
    	if(!TextUtils.isEmpty(url)){
    		Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // Only http and https links are opened; any other scheme, or none, returns without
            // starting an activity.
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return;
            }
            intent.setData(uri);
            mActivity.startActivity(intent);
    	}
    }
    /**切换账号（空实现）**/
    @JavascriptInterface
    public void switchAccount(){
	}
	/**修改密码（空实现）**/
	@JavascriptInterface
    public void modifyPws(String oldPws,String newPws){
	}
    /**关闭悬浮窗**/
    @JavascriptInterface
    public void closeFloat(){
    	popupDialog.dismiss();
    }
    
    /**显示吐司**/
    @JavascriptInterface
    public void toastShow(String txt){
    	if(!TextUtils.isEmpty(txt)){
    		Toast.makeText(mActivity, txt, Toast.LENGTH_LONG).show();
    	}
    }
    /**显示礼品码: txt为礼包信息(JSON数组), code为激活码**/
    @JavascriptInterface
    public void getGitCode(String txt, String code){
    	// An empty gift text shows nothing, even when code is present.
    	if(!TextUtils.isEmpty(txt)){
    		JSGitCodeDialog dialog = new JSGitCodeDialog(mActivity);
    		dialog.addContent(txt, code);
    		dialog.show();
    	}
    	
    }
    /**复制**/
    @JavascriptInterface
    public void clientCopy(String txt){
    	if(!TextUtils.isEmpty(txt)){
    		// The copied text replaces the clipboard's current content and is confirmed with a
    		// long toast.
    		ClipboardManager cm = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
    		cm.setText(txt);
    		Toast.makeText(mActivity, "复制成功", Toast.LENGTH_LONG).show();
    	}
    }
    
    /**悬浮窗状态**/
    @JavascriptInterface
    public void hideFloat(String value){
        
        LogUtil.e("libMaster", "hideFloatsds"+value);
        
        // A null value throws NullPointerException at equals, and values other than "0" or "1"
        // leave the flag as it was.
        if(value.equals("0")){
        	isShowFloat = false;
        }else if(value.equals("1")){
        	isShowFloat = true;
        }
       
    }
    /**自动登录（空实现）**/
    @JavascriptInterface
    public void autoLogin(boolean isChecked){
    }
    
}
