/*
 * Asks the server whether a game needs a forced update and reports the answer through a
 * JSMasterTypeCallBack. When a package URL comes back and the stored "isFrist" preference is true
 * or unset, checkUpdate first deletes any file with the same name under csFile in external
 * storage. The static switchUpdateType is set only by a forced reply but is read on every reply,
 * so its value carries over between calls.
 */
package com.midevio.master.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.midevio.master.callback.JSMasterHttpCallBack;
import com.midevio.master.callback.JSMasterTypeCallBack;
import com.midevio.master.http.JSMasterAsyTask;
import com.midevio.master.http.JSMasterHttp;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtil {
	private static String switchUpdateType;

	/**
	 * 检测更新
	 */
	public static void checkUpdate(final Activity activity, String gameId,
			final JSMasterTypeCallBack callBack) {

		// A one-slot array lets the anonymous callback below assign the URL, because captured
		// locals must be effectively final.
		final String[] url = new String[1];

		JSMasterAsyTask.newInstance().doPost(JSMasterHttp.URL_UPDATE_GAME,
				buildParams(activity, gameId), new JSMasterHttpCallBack() {
					
					@Override
					public void onResponse(String res) {
						try {
							JSONObject jsonObject = new JSONObject(res);
							if("1".equals(jsonObject.getString("code"))){

								// A URL is kept only when need_force is "1". Any other value, a
								// code other than "1", or a parse error leaves url[0] null.
								String needForce = jsonObject.getJSONObject("data").getString("need_force");
								if(needForce.equals("1")) {

									JSONObject data = jsonObject.getJSONObject("data");
									switchUpdateType = data.getString("is_browser");
									url[0] = data.getString("package_url");

								} else {
									url[0] = null;
								}
							}else{
								url[0] = null;
							}
						} catch (JSONException ex) {
							url[0] = null;
						}
						
						if(url[0] != null) {
							AppPreference pre = AppPreference.getInstance(activity);
							boolean isFirst = pre.getBoolean("isFrist", true);
							if(isFirst) {
								// The file name is the part after the last slash, so
								// "a/b/game.apk" gives "game.apk". A URL with no slash falls back
								// to "update.apk".
								String apkName = url[0];
								int index = apkName.lastIndexOf("/");
								if(index != -1) {
									apkName = apkName.substring(index + 1);
								} else {
									apkName = "update.apk";
								}

								File file = new File(Environment.getExternalStorageDirectory(),"csFile");
								File apkFile = new File(file,apkName);
								if(apkFile.exists()) {
									apkFile.delete();
								}
							}
						}
						
						// Type 0 is reported only when is_browser was "1", otherwise type 1, and
						// the callback is made even when the URL is null.
						if(!"1".equals(switchUpdateType)) {
							callBack.onSuccess(1, url[0]);
						} else {
							callBack.onSuccess(0, url[0]);
						}
					}
					
					@Override
					public void onCancel() {
						// A cancelled request only clears url[0], and callBack is not called.
						url[0] = null;
					}
				});
	}

	/**
	 * 封装参数
	 */
	public static Map<String, Object> buildParams(Context context, String gameId) {

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("platform", "android");
		params.put("device_imei", DeviceUtil.getIMEI(context));
		params.put("device_os", "Android " + Build.VERSION.RELEASE);
		params.put("device_brand", DeviceUtil.getBrand());
		params.put("device_model", Build.MODEL);
		params.put("device_network", DeviceUtil.buildNetworkState(context));
		params.put("game_id", gameId);
		params.put("referer", ConfigUtil.getChannelId(context));
		params.put("apk_version_code", DeviceUtil.getVersionCode(context) + "");

		return params;
	}

}
