/*
 * Posts the configured game id to the privacy URL and answers through IPrivacyCallback. There is
 * one call per response or cancel, and every path yields non-null strings.
 */
package com.cs.master.utils;

import android.content.Context;

import com.midevio.master.callback.JSMasterHttpCallBack;
import com.midevio.master.http.JSMasterAsyTask;
import com.midevio.master.http.JSMasterHttp;
import com.midevio.master.utils.ConfigUtil;
import com.midevio.master.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks the master server for the game's privacy settings. When they can't be had, the protocol
 * counts as closed.
 */
public class CSProtocolRequest {

    public interface IPrivacyCallback {
        void protocol(boolean isOpenProtocol, String user, String privacy, String child);
    }

    public static void getPrivacy(Context context, final IPrivacyCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("game_id", ConfigUtil.getAppgameAppId(context));
        JSMasterAsyTask.newInstance().doPost(JSMasterHttp.URL_PRIVACY, params, new JSMasterHttpCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    // This expects a body of the form
                    // {"data":{"is_open":..,"user_url":..,"privacy_url":..,"child_url":..}}; a
                    // missing key or non-JSON text throws and lands in the catch.
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    // Only an is_open value of 1 opens the protocol; 0 or 2 both give false.
                    callback.protocol(data.getInt("is_open") == 1, data.getString("user_url"),
                            data.getString("privacy_url"), data.getString("child_url"));
                } catch (Exception e) {
                    LogUtil.e("隐私协议解析失败:" + e);
                    // A parse failure reports a closed protocol with empty links, so callers never
                    // receive null.
                    callback.protocol(false, "", "", "");
                }
            }

            @Override
            public void onCancel() {
                // A cancelled request is handled the same way as a parse failure.
                callback.protocol(false, "", "", "");
            }
        });
    }
}
