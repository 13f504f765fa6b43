/*
 * Creates a payment order: doRequest turns the pay channel into parameters, and pay posts them to
 * the pay URL behind a progress dialog. A reply with code "1" is copied into a JSMasterGotPayInfo
 * and passed to onSuccess; other codes and unreadable JSON go to onFailed with a toast. The dialog
 * and doCancel are linked, because dismissing the dialog cancels the task. A failed or cancelled
 * request calls JSAsyncTaskUtil.updateHost instead of calling back. The two token checks compare
 * the stored login time plus a lifetime against the device clock in seconds.
 */
package com.midevio.master.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.midevio.master.callback.JSMasterCallBack;
import com.midevio.master.callback.JSMasterHttpCallBack;
import com.midevio.master.entity.JSMasterErrorInfo;
import com.midevio.master.entity.pay.JSMasterGotPayInfo;
import com.midevio.master.entity.pay.JSMasterPayChannel;
import com.midevio.master.utils.AppPreference;
import com.midevio.master.utils.DialogUtil;
import com.midevio.master.utils.JSAsyncTaskUtil;
import com.midevio.master.utils.LogUtil;
import com.midevio.master.utils.NetworkUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSMasterGotPayOrderTask {
    private JSMasterAsyTask task;
    private Context context;
    /**
     * Holds the order id from the last successful reply.
     */
    private String orderId;
    private ProgressDialog progressDialog;
    private static final String TAG = "task";
    /**
     * Set only by the three-argument factory; otherwise null.
     */
    private String platform;
    private String msg;

    private JSMasterGotPayOrderTask(Context context) {
        this.context = context;
    }

    private JSMasterGotPayOrderTask(Context context, String platform, String msg) {
        this.context = context;
        this.platform = platform;
        this.msg = msg;
    }

    public static JSMasterGotPayOrderTask newInstance(Context context) {
        return new JSMasterGotPayOrderTask(context);
    }

    public static JSMasterGotPayOrderTask newInstance(Context context, String platform, String msg) {
        return new JSMasterGotPayOrderTask(context, platform, msg);
    }

    public void doRequest(JSMasterPayChannel params, final JSMasterCallBack<JSMasterGotPayInfo> callBack) {
        // The channel builds the map that becomes the POST body.
        Map<String, Object> payParams = params.build();
        LogUtil.i("准备生成订单号");
        pay(payParams, callBack);
    }

    private void pay(Map<String, Object> params, final JSMasterCallBack<JSMasterGotPayInfo> callBack) {
        task = JSMasterAsyTask.newInstance();

        // With no network only a toast is shown and the method returns; no request is sent and
        // callBack is not called.
        if (!NetworkUtil.isNetworkConnected(context)) {
            Toast.makeText(context, "没有网络,请检查网络设置", Toast.LENGTH_LONG).show();
            return;
        }
        // Dismissing this dialog, whether the user does it or the handlers below do, calls
        // doCancel.
        progressDialog = DialogUtil.showProgress(context, "正在生成订单..", new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                doCancel();
            }
        });
        Log.e("tag","支付参数："+params.toString());
        task.doPost(JSMasterHttp.getUrlPay(),
                params, new JSMasterHttpCallBack() {
                    @Override
                    public void onResponse(String response) {
                        DialogUtil.dismiss(progressDialog);
                        // With a null callback the reply is not parsed at all.
                        if (null != callBack) {
                            JSMasterGotPayInfo mInfo = new JSMasterGotPayInfo();
                            try {
                                JSONObject json = new JSONObject(response);
                                Log.e("tag", "json:" + json);
                                // getString turns a numeric 1 into "1" as well, so either form
                                // succeeds; any other value takes the failure branch.
                                if (json.getString("code").equals("1")) {
                                    // order_id and money must be present in data, or a
                                    // JSONException leads to error -100000.
                                    orderId = json.getJSONObject("data").getString("order_id");
                                    mInfo.setOrderId(orderId);
                                    mInfo.setAmount(json.getJSONObject("data").getString("money"));
                                    // A missing key leaves the field unset; a JSON null gives "".
                                    if (json.getJSONObject("data").has("ext")){
                                        if(!json.getJSONObject("data").isNull("ext")){
                                            mInfo.setExt(json.getJSONObject("data").getString("ext"));
                                        }else{
                                            mInfo.setExt("");
                                        }
                                    }
                                    if (json.getJSONObject("data").has("extra")){
                                        if(!json.getJSONObject("data").isNull("extra")){
                                            mInfo.setExtra(json.getJSONObject("data").getString("extra"));
                                        }else{
                                            mInfo.setExtra("");
                                        }
                                    }
                                    if (json.getJSONObject("data").has("notify_url")){
                                        if(!json.getJSONObject("data").isNull("notify_url")){
                                            mInfo.setNotify_url(json.getJSONObject("data").getString("notify_url"));
                                        }else{
                                            mInfo.setNotify_url("");
                                        }
                                    }
                                    callBack.onSuccess(mInfo);
                                } else {
                                    // If msg is missing, getString throws here and the catch
                                    // reports -100000 with the network message instead of -100204.
                                    toast("生成订单失败:" + json.getString("msg"));
                                    callBack.onFailed(new JSMasterErrorInfo(-100204, json.getString("msg")));
                                }
                            } catch (JSONException e) {
                                // Any JSON problem, such as a reply that is not an object or has
                                // no code, is reported as network error -100000.
                                toast("生成订单失败");
                                callBack.onFailed(new JSMasterErrorInfo(-100000, "网络异常，请检查网络连接"));
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        // On failure or cancel the dialog is closed and the next master host is
                        // made active for the next try. The caller's callback is not told.
                        DialogUtil.dismiss(progressDialog);
                        JSAsyncTaskUtil.updateHost();
                    }
                });
    }

    /**
     * @return true表示有效 ， false表示过期
     */
    private boolean isTokenValid() {

        // Valid while login time plus lifetime is strictly greater than now in seconds: login 1000
        // with lifetime 7200 gives 8200, which is valid at 8199 and expired at 8200.
        AppPreference instance = AppPreference.getInstance(context);
        LogUtil.d("Tony", TAG, "检测token是否有效:登陆时设备时间:" + instance.getLoginSystemTime());
        LogUtil.d("Tony", TAG, "检测token是否有效:token 有效时间:" + instance.getTokenExpiresIn());
        LogUtil.d("Tony", TAG, "检测token是否有效:token 过期时间:" + (instance.getLoginSystemTime() + instance.getTokenExpiresIn()));
        LogUtil.d("Tony", TAG, "检测token是否有效:设备当前时间:" + getSystemTheTime());
        LogUtil.e("Tony", TAG, "检测token是否有效:" + ((instance.getLoginSystemTime() + instance.getTokenExpiresIn()) > getSystemTheTime()));
        return (instance.getLoginSystemTime() + instance.getTokenExpiresIn()) > getSystemTheTime();
    }

    /**
     * @return true表示有效 ， false表示过期
     */
    private boolean isRefreshTokenValid() {
        // Same rule with the refresh-token lifetime: login 1000 plus 2592000 stays valid until the
        // clock reaches 2593000.
        AppPreference instance = AppPreference.getInstance(context);
        LogUtil.d("Tony", TAG, "检测refresh token是否有效:登陆时设备时间:" + instance.getLoginSystemTime());
        LogUtil.d("Tony", TAG, "检测refresh token是否有效:refresh token 有效时间:" + instance.getRefreshTokenExpiresIn());
        LogUtil.d("Tony", TAG, "检测refresh token是否有效:refresh token 过期时间:" + (instance.getLoginSystemTime() + instance.getRefreshTokenExpiresIn()));
        LogUtil.d("Tony", TAG, "检测refresh token是否有效:设备当前时间:" + getSystemTheTime());
        LogUtil.e("Tony", TAG, "检测refresh token是否有效:refresh token 有效:" + ((instance.getLoginSystemTime() + instance.getRefreshTokenExpiresIn()) > getSystemTheTime()));
        return (instance.getLoginSystemTime() + instance.getRefreshTokenExpiresIn()) > getSystemTheTime();
    }

    private long getSystemTheTime() {
        // Whole seconds since the epoch, truncated by integer division.
        return System.currentTimeMillis() / 1000;
    }

    private void toast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Cancels with interruption and returns false only when no task has been created. A cancel
     * reaches onCancel, which closes the dialog and calls updateHost.
     */
    public boolean doCancel() {
        if (null != task) {
            return task.cancel(true);
        }
        return false;
    }
}
