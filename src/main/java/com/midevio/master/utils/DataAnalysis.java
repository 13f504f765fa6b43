/*
 * Starts a channel activation request with a new JSMasterActivationInfo and a callback that only
 * logs success or failure, so the caller never learns the result.
 */
package com.midevio.master.utils;

import android.content.Context;

import com.midevio.master.callback.JSMasterCallBack;
import com.midevio.master.entity.JSMasterActivationInfo;
import com.midevio.master.entity.JSMasterErrorInfo;
import com.midevio.master.http.JSMasterActivationTask;

/**
 * Channel activation, sent after a login through the channel.
 */
public class DataAnalysis {

    public static void initActivation(Context context, String channelId, boolean isGuest) {
        // Each call sends a new request; nothing here skips a repeat for the same channel.
        JSMasterActivationTask.newInstance().doRequest(new JSMasterActivationInfo(context, channelId), isGuest,
                new JSMasterCallBack<JSMasterActivationInfo>() {
                    @Override
                    public void onSuccess(JSMasterActivationInfo result) {
                        LogUtil.i("渠道激活成功");
                    }

                    @Override
                    public void onFailed(JSMasterErrorInfo errorInfo) {
                        LogUtil.e("渠道激活失败");
                    }
                });
    }
}
