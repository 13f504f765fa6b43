/*
 * Turns the server's JSON login reply into a JSMasterGotUserInfo and reports the outcome through
 * the supplied callback. A helper converts the registration time text into a Unix timestamp in
 * seconds. The pay reply parser shares the same empty-input check.
 */
package com.midevio.master.utils;

import android.text.TextUtils;
import android.util.Log;

import com.midevio.master.callback.JSMasterCallBack;
import com.midevio.master.entity.JSMasterErrorInfo;
import com.midevio.master.entity.pay.JSMasterGotPayInfo;
import com.midevio.master.entity.user.JSMasterGotUserInfo;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseUtil {

    public static JSMasterGotUserInfo parseLoginResponse(String response, JSMasterCallBack<JSMasterGotUserInfo> callBack) throws JSONException {

        // Empty input is the only case thrown to the caller. Every other failure, including
        // malformed JSON, is reported through callBack.onFailed and yields null.
        if(TextUtils.isEmpty(response)){
            throw  new JSONException("");
        }
        try {
            JSMasterGotUserInfo info =new JSMasterGotUserInfo();
            JSONObject jsonObject = new JSONObject(response);
            info.setStatus("0");
            // access_token, age, user_id, timestamp and reg_time inside "data" are required. If
            // any one is missing, the JSONException skips onSuccess and lands in the catch, so the
            // caller gets onFailed with -100103 and a null result.
            if(jsonObject.getString("code").equals("1")) {
                info.setToken(jsonObject.getJSONObject("data").getString("access_token"));
                info.setAge(jsonObject.getJSONObject("data").getInt("age"));
                info.setUserName(jsonObject.getJSONObject("data").getString("user_id"));
                info.setTimestamp(jsonObject.getJSONObject("data").getString("timestamp"));

                // pay_times and session_id are read from the top-level object, not from "data".
                // pay_times defaults to 0 when absent.
                if(jsonObject.has("pay_times")){
                    info.setPay_times(jsonObject.getInt("pay_times"));
                }else{
                    info.setPay_times(0);
                }

                // Registration is flagged only when data.is_register exists and equals 1;
                // otherwise the flag keeps its default.
                if(jsonObject.getJSONObject("data").has("is_register")&&jsonObject.getJSONObject("data").getInt("is_register")==1){
                    info.setRegister(true);
                }

                if(jsonObject.has("session_id")) {
                    info.setSession_id(jsonObject.getString("session_id"));
                }
                
                if(jsonObject.getJSONObject("data").has("extra")) {
                    info.setExtra(jsonObject.getJSONObject("data").getString("extra"));
                }

                if(jsonObject.getJSONObject("data").has("channel_uid")) {
                    info.setChannelUid(jsonObject.getJSONObject("data").getString("channel_uid"));
                }
                info.setRegister_time(date2TimeStamp(jsonObject.getJSONObject("data").getString("reg_time"), "yyyy-MM-dd HH:mm:ss"));

                callBack.onSuccess(info);
            }else{
                // A non-success code still returns the partly filled info, with only status "0"
                // set, rather than null.
                callBack.onFailed(new JSMasterErrorInfo(-100103, "登录失败"));
            }
            return info;

        } catch (Exception e) {
            Log.e("libMaster",e.toString());
            callBack.onFailed(new JSMasterErrorInfo(-100103, "登录失败"));
        }
        return null;
    }

    private static String date2TimeStamp(String date_str,String format){
        try{
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // Date.getTime is in milliseconds, so dividing by 1000 gives seconds; for example,
            // 1500 ms becomes "1". The text is parsed in the device's default time zone, and "" is
            // returned when it does not match the pattern.
            return String.valueOf(sdf.parse(date_str).getTime()/1000);
        }catch(Exception e){
            e.printStackTrace();
        }
        return "";
    }

    public static JSMasterGotPayInfo parsePayResponse(String response) throws JSONException {
        if(TextUtils.isEmpty(response)){
            throw  new JSONException("");
        }
        JSMasterGotPayInfo info =new JSMasterGotPayInfo();
        JSONObject jsonObject = new JSONObject(response);
        return info;
    }
}
