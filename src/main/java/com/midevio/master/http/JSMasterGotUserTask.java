/*
 * Verifies a login: the login channel's parameters are posted to the login-verify URL behind a
 * progress dialog, and JsonParseUtil.parseLoginResponse turns the reply into the caller's result.
 * A reply that fails to parse as JSON becomes error -100000. With no network only a toast is
 * shown, and nothing is sent or reported.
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
import com.midevio.master.entity.user.JSMasterGotUserInfo;
import com.midevio.master.entity.user.JSMasterLoginChannel;
import com.midevio.master.utils.DialogUtil;
import com.midevio.master.utils.JSAsyncTaskUtil;
import com.midevio.master.utils.JsonParseUtil;
import com.midevio.master.utils.LogUtil;
import com.midevio.master.utils.NetworkUtil;

import java.util.Map;

import org.json.JSONException;

public class JSMasterGotUserTask {
    private JSMasterAsyTask task;
    private Context context;
    private ProgressDialog progressDialog;
    private static final String TAG = "task";

    private JSMasterGotUserTask(Context context) {
        this.context = context;
    }

    public static JSMasterGotUserTask newInstance(Context context) {
        return new JSMasterGotUserTask(context);
    }

    public void doRequest(JSMasterLoginChannel mChannel, final JSMasterCallBack<JSMasterGotUserInfo> callBack) {
        // The parameters are built before the network check, so build runs even when no request
        // follows.
        Map<String, Object> map = mChannel.build();
        task = JSMasterAsyTask.newInstance();
        if (!NetworkUtil.isNetworkConnected(context)) {
            Toast.makeText(context, "没有网络,请检查网络设置", Toast.LENGTH_LONG).show();
            return;
        }
        // Dismissing this dialog, whether the user does it or the handlers below do, calls
        // doCancel and stops the request.
        progressDialog = DialogUtil.showProgress(context, "正在获取用户信息..", new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                doCancel();
            }
        });
        task.doPost(JSMasterHttp.getUrlLoginVerify(), map, new JSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                DialogUtil.dismiss(progressDialog);
                Log.e("tag","认证返回："+response);
                try {
                    // parseLoginResponse reports to callBack itself; only a JSONException it
                    // throws is turned into a failure here.
                    JsonParseUtil.parseLoginResponse(response, callBack);
                } catch (JSONException e) {
                    LogUtil.i(e.toString());
                    callBack.onFailed(new JSMasterErrorInfo(-100000, "网络异常，请检查网络连接"));
                }
            }

            @Override
            public void onCancel() {
                // On failure or cancel the dialog is closed and the next master host is made
                // active for the next try. callBack gets nothing.
                DialogUtil.dismiss(progressDialog);
                JSAsyncTaskUtil.updateHost();
            }
        });
    }

    /**
     * Returns false only when doRequest has not yet created a task; a cancel that succeeds reaches
     * onCancel.
     */
    public boolean doCancel() {
        if (null != task) {
            return task.cancel(true);
        }
        return false;
    }
}
