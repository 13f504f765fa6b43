/*
 * Sends an activation request, built from the info's parameters, as a POST to the active-game URL
 * and tells the caller only whether a response arrived, never passing data.
 */
package com.midevio.master.http;

import com.midevio.master.callback.JSMasterCallBack;
import com.midevio.master.callback.JSMasterHttpCallBack;
import com.midevio.master.entity.JSMasterActivationInfo;

import java.util.Map;

public class JSMasterActivationTask {
    private JSMasterAsyTask task;

    public static JSMasterActivationTask newInstance() {
        return new JSMasterActivationTask();
    }

    public void doRequest(JSMasterActivationInfo mInfo, boolean isGuest, final JSMasterCallBack<JSMasterActivationInfo> callBack) {

        Map<String, Object> params = mInfo.buildParams(isGuest);

        task = JSMasterAsyTask.newInstance();
        task.doPost(JSMasterHttp.URL_ACTIVE_GAME, params,
                new JSMasterHttpCallBack() {
                    @Override
                    public void onCancel() {
                        // Reached after every attempt fails or on cancel; the caller receives
                        // null, not an error info.
                        callBack.onFailed(null);
                    }

                    @Override
                    public void onResponse(String result) {
                        // Any response body counts as success, and it is not parsed.
                        callBack.onSuccess(null);
                    }
                });
    }

}
