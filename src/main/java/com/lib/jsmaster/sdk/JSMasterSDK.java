/*
 * Simulated channel SDK on top of JSMasterBaseSDK, with the static JSMasterApplication.isLogin
 * flag as shared session state. login starts JSLoginActivity with an intent built from the
 * activity saved by initGameActivity. A successful login stores the user and creates a floating
 * view. The switch-account dialog, payment and the resume, pause and destroy hooks all read or
 * change the login flag. Payment records each request, then on confirmation passes the stored
 * user's token to onGotOrderInfo and returns the order id in a Bundle.
 */
package com.lib.jsmaster.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.midevio.master.api.JSMasterBaseSDK;
import com.midevio.master.callback.JSMasterCallBack;
import com.midevio.master.contacts.JSMasterGameAction;
import com.midevio.master.entity.JSMasterConfig;
import com.midevio.master.entity.JSMasterErrorInfo;
import com.midevio.master.entity.pay.JSMasterCpPayInfo;
import com.midevio.master.entity.pay.JSMasterGotPayInfo;
import com.midevio.master.entity.user.JSMasterGotUserInfo;
import com.midevio.master.entity.user.JSMasterPlatformSubUserInfo;
import com.midevio.master.utils.LogUtil;
import com.lib.jsmaster.ui.FloatSwitchUserDialog;
import com.lib.jsmaster.ui.JSLoginActivity;
import com.lib.jsmaster.utils.FloatView;
import com.lib.jsmaster.utils.PayDialog;
import com.lib.jsmaster.utils.PayDialogCallBack;
import com.lib.jsmaster.utils.SavePayDataUtil;
import com.lib.jsmaster.utils.SharedPreferencesUtil;
import com.lib.jsmaster.utils.TestDialog;

import java.util.HashMap;

public class JSMasterSDK extends JSMasterBaseSDK {
    /**
     * Single shared instance, created by getInstance with double-checked locking on the class.
     */
    private static JSMasterSDK masterSDK;
    /**
     * Game activity stored by initGameActivity; login builds its intent from it.
     */
    private Activity activity;
    /**
     * Set by a successful login or account switch and read by the pay flow for its token; logout
     * and onDestroy leave it as is.
     */
    private JSMasterGotUserInfo mUserInfo;
    public JSMasterCallBack<JSMasterGotUserInfo> switchCallback;

    public static JSMasterSDK getInstance() {
        if (masterSDK == null) {
            synchronized (JSMasterSDK.class) {
                if (masterSDK == null) {
                    masterSDK = new JSMasterSDK();
                }
            }
        }
        return masterSDK;
    }

    /**
     * Sets orientation from the config: landscape when isLandscape is true, portrait otherwise.
     */
    @Override
    public void initGameActivity(Activity gameActivity) {
        super.initGameActivity(gameActivity);
        this.activity = gameActivity;
        if(JSMasterSDK.getInstance().getMasterConfig().isLandscape()){
            gameActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else{
            gameActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
    }


    /**
     * The switch dialog is shown only while logged in. Its result sets isLogin and, on success,
     * mUserInfo before reaching the caller, and closing it brings the float view back if still
     * logged in.
     */
    @Override
    public void setFloatViewSwitchAccountListener(final Context context, final JSMasterCallBack<JSMasterGotUserInfo> callBack) {
        super.setFloatViewSwitchAccountListener(context, callBack);
        // Kept before the login check, so it is stored even when no dialog appears.
        switchCallback = callBack;
        if (!JSMasterApplication.isLogin) {

            return;
        }
        FloatSwitchUserDialog.createSwitchDialog(context, new JSMasterCallBack<JSMasterGotUserInfo>() {
            @Override
            public void onSuccess(JSMasterGotUserInfo userInfo) {
                JSMasterApplication.isLogin = true;
                mUserInfo = userInfo;
                callBack.onSuccess(userInfo);

            }

            @Override
            public void onFailed(JSMasterErrorInfo errorInfo) {
                JSMasterApplication.isLogin = false;
                callBack.onFailed(errorInfo);
            }
        }).setOnDismissListener2(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("tag", "CSMasterSDK模拟失败" + JSMasterApplication.isLogin);
                // The float view comes back only while someone is logged in; a failed switch has
                // set isLogin to false.
             if(JSMasterApplication.isLogin){
                 FloatView.getInstance(context).showFloat();
             }
            }
        }).show();

    }


    /**
     * Opens the login screen with an intent built from the stored game activity and started from
     * the given context, with isSwitch false.
     */
    @Override
    public void login(final Context context, final JSMasterCallBack<JSMasterGotUserInfo> loginCallBack) {
        super.login(context, loginCallBack);
        context.startActivity(getLoginIntent(activity, loginCallBack, false));


    }

    @Override
    public void logout(Context context, JSMasterCallBack<String> logOutCallBack)
    {
        LogUtil.i("==========logout==========");

        // The float view is removed, the login flag cleared and success reported only when a
        // callback is given.
        if(logOutCallBack != null){
            JSMasterApplication.isLogin = false;
            FloatView.getInstance(context).removeFloat();
            logOutCallBack.onSuccess("注销成功");
        }
    }

    /**
     * Fixed channel name, also passed to onGotOrderInfo when an order is placed.
     */
    @Override
    public String getChannelName() {
        return "sdk_test";
    }

    public JSMasterConfig getMasterConfig(){
        return masterConfig;
    }

    /**
     * Wraps the caller's callback for JSLoginActivity: failure is forwarded as is, and success
     * records the user and sets up the float view. isSwitchAccount travels as the "isSwitch"
     * extra.
     */
    private Intent getLoginIntent(final Activity context, final JSMasterCallBack<JSMasterGotUserInfo> loginCallBack, boolean isSwitchAccount){
        Intent intent = JSLoginActivity.createIntent(context, masterConfig, new JSMasterCallBack<JSMasterGotUserInfo>() {
            @Override
            public void onFailed(JSMasterErrorInfo errorInfo) {
                if(loginCallBack != null){
                    loginCallBack.onFailed(errorInfo);
                }
            }

            @Override
            public void onSuccess(final JSMasterGotUserInfo userInfo) {
                // The user is stored even with a null loginCallBack, but isLogin is set only when
                // one is given, so without it onResume and payment treat the session as logged
                // out.
                mUserInfo = userInfo;
                if(loginCallBack != null){
                    JSMasterApplication.isLogin = true;
                    loginCallBack.onSuccess(userInfo);
                }
                LogUtil.e("登录成功");
                // Clicking the float opens a TestDialog for this user; its dismiss listener shows
                // the float again.
                FloatView.getInstance(context).createFloatView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        TestDialog.createDialog(context, userInfo).setOnDismissListener2(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                FloatView.getInstance(context).showFloat();
                            }
                        }).show();
                    }
                });
            }
        });
        intent.putExtra("isSwitch", isSwitchAccount);

        return intent;
    }

    @Override
    public String[] getConfigKeys() {
        return new String[0];
    }

    @Override
    public String getPlatformVersion() {
        return null;
    }

    @Override
    public String getUsername() {
        return null;
    }

    @Override
    public void initApplication(Context applicationContext, JSMasterConfig config) {
        super.initApplication(applicationContext, config);

    }


    /**
     * Runs the base pay step, then showPayDialog, which decides between the dialog and a
     * not-logged-in failure.
     */
    @Override
    public void doPayBySDK(final Context context, final JSMasterCpPayInfo masterCpPayInfo, final JSMasterCallBack<Bundle> masterPayCallBack) {
        super.doPayBySDK(context, masterCpPayInfo, masterPayCallBack);
        showPayDialog(context, masterCpPayInfo, masterPayCallBack);
    }

    /**
     * Counts calls on this instance, copies the count into JSMasterApplication.count and saves
     * count, action and user under "submitUserInfo"; the third call saves 3.
     */
    @Override
    public void submitUserInfo(Context context, JSMasterGameAction action, JSMasterPlatformSubUserInfo userInfo) {
        super.submitUserInfo(context, action, userInfo);
        submitCount++;
        JSMasterApplication.count = submitCount;
        LogUtil.e("提交用户数据"+submitCount);
        SharedPreferencesUtil.saveData(context, "submitUserInfo", submitCount, action, userInfo);
    }
    /**
     * Shows the float only while logged in; onPause hides it whatever the state.
     */
    @Override
    public void onResume(Context context) {
        super.onResume(context);
        if(JSMasterApplication.isLogin) {
            FloatView.getInstance(context).showFloat();
        }
    }
    @Override
    public void onPause(Context context) {
        super.onPause(context);
        FloatView.getInstance(context).hideFloat();
    }
    /**
     * Removes the float but leaves isLogin as is, unlike onDestroy, which clears it as well.
     */
    @Override
    public void destroySDK(final Context context) {
        super.destroySDK(context);
        FloatView.getInstance(context).removeFloat();
    }

    @Override
    public void onDestroy(final Context context) {
        super.onDestroy(context);
        JSMasterApplication.isLogin=false;
        FloatView.getInstance(context).removeFloat();
    }

    @Override
    public boolean hadPlatformQuitUI() {
        return true;
    }


    /**
     * Both counters start at 0 and are incremented before each save, so the first saved value is
     * 1.
     */
    int submitCount = 0;
    int payCount = 0;


    /**
     * Every call raises payCount and saves the request before the login check, so requests made
     * while logged out are recorded too. When logged out, a non-null callback fails with code
     * -100100. When logged in, a confirm dialog is shown and nothing more happens until onSure.
     */
    public void showPayDialog(final Context context,final JSMasterCpPayInfo masterCpPayInfo, final JSMasterCallBack<Bundle> masterPayCallBack) {
        payCount++;
        SavePayDataUtil.savePayData(context, "doPayBySDK",payCount, masterCpPayInfo);
        if(JSMasterApplication.isLogin) {
            PayDialog.createPayDialog(context, new PayDialogCallBack() {
                @Override
                public void onSure() {
                        // The order request carries the channel name, the stored user's token and
                        // an empty extra-parameter map.
                        HashMap<String, Object> extendParams = new HashMap<>();
                        // Needs mUserInfo, which a successful login or account switch sets.
                        onGotOrderInfo(context, getChannelName(), mUserInfo.getToken(), masterCpPayInfo, extendParams, new JSMasterCallBack<JSMasterGotPayInfo>() {
                        @Override
                        public void onSuccess(JSMasterGotPayInfo gotPayInfo) {
                            // Only the order id goes back to the game, under "key_order_id".
                            Bundle bundle = new Bundle();
                            bundle.putString("key_order_id", gotPayInfo.getOrderId());
                            masterPayCallBack.onSuccess(bundle);
                        }

                        @Override
                        public void onFailed(JSMasterErrorInfo errorInfo) {
                            masterPayCallBack.onFailed(errorInfo);
                        }
                    });
                }
            }).show();
        }else{
            if (masterPayCallBack != null) {
                masterPayCallBack.onFailed(new JSMasterErrorInfo(-100100, "尚未登陆"));
            }
        }
    }


}
