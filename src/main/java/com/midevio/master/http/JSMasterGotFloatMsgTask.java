/*
 * Fetches floating-window settings with a POST to the float-message URL, then scans the JSON array
 * reply for the first entry whose url equals the app-game id from ConfigUtil and reports it as a
 * JSMasterGotFloatMsg. A failed or cancelled request gives error -1003001, and a parse failure
 * gives -1003002. If no entry matches, or the array is empty, the callback hears nothing.
 */
package com.midevio.master.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.midevio.master.callback.JSMasterCallBack;
import com.midevio.master.callback.JSMasterHttpCallBack;
import com.midevio.master.entity.JSMasterErrorInfo;
import com.midevio.master.entity.JSMasterGotFloatMsg;
import com.midevio.master.utils.ConfigUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSMasterGotFloatMsgTask {
    private JSMasterAsyTask task;
    private Context context;


    private JSMasterGotFloatMsgTask(Context context) {
        this.context = context;
    }

    public static JSMasterGotFloatMsgTask newInstance(Context context) {
        return new JSMasterGotFloatMsgTask(context);
    }

    public void doRequest(Map<String, Object> params, final JSMasterCallBack<JSMasterGotFloatMsg> callBack) {
        task = JSMasterAsyTask.newInstance();
        task.doPost(JSMasterHttp.URL_FLOAT_MSG, params, new JSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                parseJson(response, callBack);
            }

            @Override
            public void onCancel() {
                callBack.onFailed(new JSMasterErrorInfo(-1003001, "获取悬浮窗配置失败"));
            }
        });
    }

    private void parseJson(String response, final JSMasterCallBack<JSMasterGotFloatMsg> callBack) {
        try {
            // The whole reply must be a JSON array; an object or plain text throws JSONException
            // and reports -1003002.
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // getString throws when url is missing, so one malformed entry before the match
                // ends the scan with -1003002.
                String url = jsonObject.getString("url");

                if (null != url && url.equals(ConfigUtil.getAppgameAppId(context))) {
                    JSMasterGotFloatMsg fMsg = new JSMasterGotFloatMsg();
                    // ext6 becomes the open flag, ext5 the version and thumb the icon URL; each
                    // must be present or the parse fails.
                    String isOpen = jsonObject.getString("ext6");
                    String version = jsonObject.getString("ext5");
                    String limitStr = jsonObject.getString("ext8");
                    if(!TextUtils.isEmpty(limitStr)){
                        // ext8 holds amount|time|payTime: "100|7|30" gives limit amount 100, limit
                        // register 7 and pay time 30. A missing or empty last part reports
                        // -1003002. An empty ext8 leaves the limits unset.
                        String limitAmount = limitStr.split("\\|")[0];
                        String limitTime = limitStr.split("\\|")[1];
                        String payTime = limitStr.split("\\|")[2];
                        Log.e("float", "amount:"+limitAmount+"   /time:"+limitTime+"   /"+payTime);
                        fMsg.setLimitAmount(limitAmount);
                        fMsg.setLimitRegister(limitTime);
                        fMsg.setPayTime(payTime);
                    }

                    String iconUrl = jsonObject.getString("thumb");
                    fMsg.setIconUrl(iconUrl);
                    fMsg.setOpen(isOpen);
                    fMsg.setVersion(version);
                    // Returns after the first match, so later entries with the same url are
                    // ignored.
                    callBack.onSuccess(fMsg);
                    return;
                }
            }
        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
            callBack.onFailed(new JSMasterErrorInfo(-1003002,"json解释出错"));
            e.printStackTrace();
        }
    }


    /**
     * Cancels the running request with interruption, and a cancel that succeeds makes onCancelled
     * report -1003001. Returns false before doRequest has run.
     */
    public boolean doCancel() {
        if (null != task) {
            return task.cancel(true);
        }
        return false;
    }
}
