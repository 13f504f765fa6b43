/*
 * Runs the launch splash flow. After a two-second delay it asks CSProtocolRequest whether a
 * privacy agreement is required and, if the user has not yet agreed, shows CSGuideAgreeDialog
 * before calling onSplashFinish. The preference cs_is_game_argree remembers the agreement across
 * launches. The delayed task and the dialog are torn down in onSplashFinish, finish and onDestroy.
 * Static helpers read guide and splash switches from manifest meta-data or the SDK config.
 */
package com.cs.master.api;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cs.csgamesdk.util.SharedPreferenceUtil;
import com.cs.master.utils.CSProtocolRequest;
import com.cs.master.widget.agreementView.CSGuideAgreeDialog;
import com.midevio.master.api.JSMasterActivity;
import com.midevio.master.entity.JSMasterSDKConfigInfo;
import com.midevio.master.utils.ConfigUtil;
import com.midevio.master.utils.JSPermissionUtil;

/**
 * 启动Activity基类
 */
public abstract class CSMasterActivity extends JSMasterActivity {

	private ImageView  imageView;
	private String channelName="";
	private CSGuideAgreeDialog agreeDialog;
	/**
	 * Created on the thread that constructs the activity, so the delayed task runs on the main
	 * thread.
	 */
	private final Handler handler = new Handler();

	protected void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before super.onCreate sets any content, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		onSplashBefore(this, savedInstanceState);

		int layoutID = getResources().getIdentifier("csmaster_splash_9377","layout",getPackageName());
		int imageID = getResources().getIdentifier("bg_master_splash_land","drawable",getPackageName());

		// The agreement flow runs only when both splash resources exist by name. If either lookup
		// returns 0, onSplashFinish is called at once with no privacy check.
		if(layoutID != 0 && imageID != 0){
			// Read once, before the delay; it stays false until a dialog dismissal has stored
			// true.
			Boolean isGameAgree= (Boolean) SharedPreferenceUtil.getPreference(this,"cs_is_game_argree",false);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					CSProtocolRequest.getPrivacy(CSMasterActivity.this, new CSProtocolRequest.IPrivacyCallback() {
						@Override
						public void protocol(boolean isOpenProtocol, String user, String privacy, String child) {
							Log.e("tag","isGameAgree:"+isGameAgree+" isOpenProtocol:"+isOpenProtocol+" user:"+user+" privacy:"+privacy+" child:"+child);
							// The privacy response can arrive after the user has left the screen,
							// so a finishing activity ignores it.
							if (isFinishing()) {
								return;
							}
							if(isOpenProtocol&&!isGameAgree){
								if(agreeDialog==null){
									agreeDialog=new CSGuideAgreeDialog(CSMasterActivity.this,user,privacy,child);
								}
								agreeDialog.show();
								Window window = agreeDialog.getWindow();
								WindowManager.LayoutParams windowAttributes = window.getAttributes();
								windowAttributes.gravity = Gravity.CENTER;
								windowAttributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
								windowAttributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
								window.setAttributes(windowAttributes);
								// When the dialog dismisses itself, this saves the agreement and
								// finishes the splash. onSplashFinish then removes this listener,
								// so it fires only once.
								agreeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										SharedPreferenceUtil.savePreference(CSMasterActivity.this,"cs_is_game_argree",true);
										onSplashFinish();
									}
								});
							}else {
								onSplashFinish();
							}
						}
					});
				}
			},2000);
		}else{
			onSplashFinish();
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		JSPermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		Log.e("onRequestPermissions0", "requestCode:" + permissions.length);
		// Logs each permission with its grant result, relying on the two arrays having the same
		// length.
		for (int i = 0; i < permissions.length; i++) {
			Log.e("onReq", permissions[i] + "  " + grantResults[i]);
		}
	}

	@Override
	public void onSplashFinish(){
		if(agreeDialog!=null){
			// only the agree button's dismissal stores the agreement
			agreeDialog.setOnDismissListener(null);
			agreeDialog.dismiss();
			// Clearing the reference makes later calls skip this block.
			agreeDialog=null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending two-second task, so no privacy request starts after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		if(agreeDialog!=null){
			agreeDialog.setOnDismissListener(null);
			agreeDialog.dismiss();
			agreeDialog=null;
		}
	}
	@Override
	public void finish() {
		super.finish();
		// The listener is removed before dismissing, so leaving the screen never records
		// agreement.
		if(agreeDialog!=null){
			agreeDialog.setOnDismissListener(null);
			agreeDialog.dismiss();
			agreeDialog=null;
		}
	}

	public static boolean getAppGuideforManiFest(Context context){
		ApplicationInfo appInfo = null;
		boolean isNeedGuide = false;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Without application info the result is false; otherwise a missing CS_NEED_GUIDE entry
		// counts as true.
		if(appInfo==null) return isNeedGuide;
		Log.e("tag", "获取Manifest中的CS_NEED_GUIDE=="+appInfo.metaData.getBoolean("CS_NEED_GUIDE", true));
		return appInfo.metaData.getBoolean("CS_NEED_GUIDE", true);
	}

	public static boolean getAppGuideForProperties(Context context){
		JSMasterSDKConfigInfo configInfo = ConfigUtil.loadConfig(context, new String[]{"need_guide"});
		// Returns true for any value except the string 1, so need_guide=1 gives false and
		// need_guide=0 gives true.
		return !((String) configInfo.getSdkConfigMap().get("need_guide")).equals("1");
	}
	
	public static boolean getCloseSplashforManiFest(Context context){
		ApplicationInfo appInfo = null;
		boolean isCloseSplash = false;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Returns false when application info is unavailable or CS_Close_Splash is absent.
		if(appInfo==null) return isCloseSplash;
		Log.e("tag", "获取Manifest中的CS_Close_Splash=="+appInfo.metaData.getBoolean("CS_Close_Splash", false));
		return appInfo.metaData.getBoolean("CS_Close_Splash", false);
	}
}
