/*
 * Receives results that the WeChat Open SDK sends back to the app. Both onCreate and onNewIntent
 * pass the launching intent to an IWXAPI, which then calls onResp. On a successful auth response,
 * the returned code is posted to a red-bag bind endpoint along with the stored invite code and the
 * SDK username. When the reply arrives, a floating red-bag web view is opened; if the status is
 * not "1", the server message is also shown as a toast. onResp always ends by finishing the
 * activity.
 */
package com.lanriza.zscylycs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.cs.csgamesdk.http.response.Response;
import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.ui.CSFloatWebview;
import com.cs.csgamesdk.util.CommonUtil;
import com.cs.csgamesdk.util.SharedPreferenceUtil;
import com.cs.csgamesdk.util.WechatUtil;
import com.midevio.master.callback.JSMasterHttpCallBack;
import com.midevio.master.http.JSMasterAsyTask;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api field must be set here before any handleIntent call, because onNewIntent reuses
        // it; the app ID is read from the SDK properties.
        api = WXAPIFactory.createWXAPI(this, WechatUtil.getProperties(CSGameSDK.mContext, "wechatAppID"), false);
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            // Exceptions are only printed, so whether the activity closes depends on onResp being
            // reached.
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent consistent with the intent that is being
        // handled now.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests coming from WeChat are ignored; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only ERR_OK with a SENDAUTH type starts the bind request; cancel, denial and any other
        // code go straight to finish().
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //等同于授权的回调方法
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    //这里获取到code
                    SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                    String code = authResp.code;

                    Map<String, Object> params = new HashMap<>();
                    // When no invite code is stored, the empty-string default is what gets sent as
                    // user_code.
                    params.put("user_code", SharedPreferenceUtil.getPreference(CSGameSDK.mContext, "cs_red_bag_invite_code", ""));
                    params.put("wechat_code", code);
                    params.put("username", CSGameSDK.userName);

                    // The callback uses the SDK's stored context instead of this activity, which
                    // onResp finishes right after starting the request.
                    JSMasterAsyTask.newInstance().doPost("https://redbag.sdk.example/api.php?m=redBag&c=wechat&a=androidAuthBind", params, new JSMasterHttpCallBack() {
                        @Override
                        public void onResponse(String response) {

                            Response result = JSON.parseObject(response, Response.class);
                            // The web view opens regardless of status, so a failed bind still
                            // shows the page plus a toast.
                            CSFloatWebview csFloatWebview = new CSFloatWebview(CSGameSDK.mContext, (String) SharedPreferenceUtil.getPreference(CSGameSDK.mContext, "red_bag_url", ""), (String) SharedPreferenceUtil.getPreference(CSGameSDK.mContext, "red_bag_name", ""), "packet");
                            csFloatWebview.show();

                            if (!result.getStatus().equals("1")) {

                                CommonUtil.showToast(CSGameSDK.mContext, result.getMsg());
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                }
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                break;
            default:
                break;
        }
        // Reached on every branch, including the auth path, without waiting for the HTTP reply.
        finish();
    }
}
