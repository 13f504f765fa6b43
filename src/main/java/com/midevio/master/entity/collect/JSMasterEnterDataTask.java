/*
 * Fire-and-forget sender for role data. It builds the parameters from a JSMasterEnterDataChannel,
 * posts them, and only logs the reply or the failure.
 */
package com.midevio.master.entity.collect;

import com.midevio.master.callback.JSMasterHttpCallBack;
import com.midevio.master.http.JSMasterAsyTask;
import com.midevio.master.http.JSMasterHttp;
import com.midevio.master.utils.LogUtil;

/**
 * Posts role data to the master server; the game is not told the outcome.
 */
public class JSMasterEnterDataTask {

    public static JSMasterEnterDataTask newInstance() {
        return new JSMasterEnterDataTask();
    }

    public void doRequest(JSMasterEnterDataChannel channel) {
        // Posts to the fixed URL_ENTER_DATA constant, which is not rewritten onto the active host
        // the way login verify and pay are.
        JSMasterAsyTask.newInstance().doPost(JSMasterHttp.URL_ENTER_DATA, channel.build(), new JSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                LogUtil.i("角色数据上报:" + response);
            }

            @Override
            public void onCancel() {
                LogUtil.e("角色数据上报失败");
            }
        });
    }
}
