/*
 * Supplies default behaviour for both contracts, so a channel adapter only overrides what its
 * platform needs. initApplication loads the configuration keyed by getConfigKeys and installs the
 * crash handler. Guarded by a persisted "initing" flag, it also runs at most one activation
 * request at a time. initGameActivity keeps the Activity for permissions and later cleanup. The
 * login and payment defaults only store their callbacks, while user lookup, ordering and role
 * reporting go through network tasks after a connectivity check. onDestroy and destroySDK clear
 * the stored platform id, user name and flag, remove the float view and unregister broadcasts.
 */
package com.midevio.master.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.midevio.master.callback.JSMasterCallBack;
import com.midevio.master.callback.JSMasterQuitCallBack;
import com.midevio.master.callback.JSMasterTypeCallBack;
import com.midevio.master.callback.JSMasterUpdateCallback;
import com.midevio.master.contacts.JSMasterGameAction;
import com.midevio.master.entity.JSMasterConfig;
import com.midevio.master.entity.JSMasterDeviceInfo;
import com.midevio.master.entity.JSMasterErrorInfo;
import com.midevio.master.entity.JSMasterSDKConfigInfo;
import com.midevio.master.entity.collect.JSMasterEnterDataChannel;
import com.midevio.master.entity.collect.JSMasterEnterDataTask;
import com.midevio.master.entity.member.JSMasterMemberInfo;
import com.midevio.master.entity.pay.JSMasterCpPayInfo;
import com.midevio.master.entity.pay.JSMasterGotPayInfo;
import com.midevio.master.entity.pay.JSMasterPayChannel;
import com.midevio.master.entity.user.JSMasterGotUserInfo;
import com.midevio.master.entity.user.JSMasterLoginChannel;
import com.midevio.master.entity.user.JSMasterPlatformSubUserInfo;
import com.midevio.master.http.JSMasterGotPayOrderTask;
import com.midevio.master.http.JSMasterGotUserTask;
import com.midevio.master.utils.AppPreference;
import com.midevio.master.utils.BroadCastUtils;
import com.midevio.master.utils.ConfigUtil;
import com.midevio.master.utils.CrashHandler;
import com.midevio.master.utils.DataAnalysis;
import com.midevio.master.utils.HostFreeze;
import com.midevio.master.utils.JSPermissionUtil;
import com.midevio.master.utils.JSUniqueIDUtil;
import com.midevio.master.utils.LogUtil;
import com.midevio.master.utils.NetworkUtil;
import com.midevio.master.utils.UIUtil;
import com.midevio.master.utils.UpdateUtil;
import com.midevio.master.widget.JSFloatViewManager;
import com.midevio.master.widget.JSMasterUPdateDialog;
import com.midevio.master.widget.JSPopupDialog;

import java.io.File;
import java.util.Map;

/**
 * Abstract so that each channel supplies its name, version, config keys and quit UI answer.
 * Callbacks and the Activity are kept in public fields that subclasses can read.
 */
public abstract class JSMasterBaseSDK implements JSMasterApi.CSMasterPlatformAPI, JSMasterApi.MasterCSAPI {


    public static Object[] objects = new Object[0];
    public static JSMasterDeviceInfo deviceInfo = null;
    /**
     * Assigned in initApplication before the config check, so it is set even when loading the
     * configuration fails.
     */
    public JSMasterConfig masterConfig;
    /**
     * Result of ConfigUtil.loadConfig. A non-zero error code stops initApplication before the
     * crash handler and activation.
     */
    public JSMasterSDKConfigInfo configInfo;
    /**
     * Kept by login. Nothing in this class invokes it.
     */
    public JSMasterCallBack<JSMasterGotUserInfo> loginCallBack;
    public JSMasterCallBack<Bundle> payCallBack;
    public JSMasterQuitCallBack quitCallBack;
    public JSScreenCapturer capturerCallback;

    /**
     * Set by initGameActivity. onDestroy and destroySDK only unregister broadcasts when this is
     * non-null, so without initGameActivity that step is skipped.
     */
    public Activity mActivity;

    /**
     * Overwritten by every timeOut call, so passing it back in measures the gap from the previous
     * call.
     */
    public long startTime = 0;

    // 记录当前时间，返回距传入时间是否超过1秒
    public boolean timeOut(long lastTime) {
        // Stamps the current time before comparing. With lastTime 5000 and now 6200, the gap is
        // 1200 and the result is true; a gap of exactly 1000 gives false, because the test is
        // strictly greater.
        startTime = System.currentTimeMillis();
        return startTime - lastTime > 1000;
    }

    @Override
    public void initApplication(final Context context, JSMasterConfig config) {
        LogUtil.i("==========initApplication==========");
        // Copied into a static field of JSPermissionUtil, so the setting holds for the whole
        // process, not just this instance.
        JSPermissionUtil.isOpenAccredit = config.isOpenAccredit();

        // A true value means the flag was set by an earlier activation whose callback has not yet
        // cleared it. It makes this call return right after the crash handler is installed.
        boolean initing = AppPreference.getInstance(context).getBoolean("initing", false);
        AppPreference.initSharePreference(context);
        // A failure to load AsyncTask is only printed, and initialisation continues.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Exception e) {
            e.printStackTrace();
        }

        masterConfig = config;
        HostFreeze.initHostConf(context);
        //加载配置文件
        configInfo = ConfigUtil.loadConfig(context, getConfigKeys());
        // Non-zero means the configuration could not be loaded. The method then stops with no
        // crash handler, no activation and no change to the flag.
        if (configInfo.getErrorCode() != 0) {
            LogUtil.i("缺少sdk.properties文件");
            return;
        }
        CrashHandler.getInstance().init(context, configInfo, this);
        if (initing) {
            return;
        }
        // Set before the asynchronous request so that a second initApplication call made while it
        // runs returns early. Both callback branches and the no-activation branch reset it to
        // false.
        AppPreference.getInstance(context).putBoolean("initing", true);
        if (AppPreference.getInstance(context).isNeedActivation()) {
            JSUniqueIDUtil.getUniqueId(context, new JSMasterCallBack<String>() {
                @Override
                public void onSuccess(String object) {
                    LogUtil.i("libMaster", "获取UniqueId成功");
                    AppPreference.getInstance(context).putBoolean("initing", false);
                }

                @Override
                public void onFailed(JSMasterErrorInfo error) {
                    LogUtil.i("libMaster", "获取UniqueId失败");
                    AppPreference.getInstance(context).putBoolean("initing", false);
                }
            });
        } else {
            LogUtil.e("无需激活");
            AppPreference.getInstance(context).putBoolean("initing", false);
        }

    }

    @Override
    public void initGameActivity(Activity activity) {
        LogUtil.i("==========initGameActivity==========");
        // Kept for the cleanup in onDestroy and destroySDK. Permissions are then initialised for
        // the channel named by the subclass.
        this.mActivity = activity;
        JSPermissionUtil.initPermission(mActivity, getChannelName());
    }

    @Override
    public void setScreenCapturer(JSScreenCapturer capturerCallback) {
        LogUtil.i("==========caputureImage==========");
        this.capturerCallback = capturerCallback;
    }

    @Override
    public void onCheckUpdate(final Activity activity, final JSMasterUpdateCallback callback) {
        LogUtil.i("==========onCheckUpdate==========");
        // The update check is keyed by the app game id read from the config, not by getPlatformId.
        String platformId = ConfigUtil.getAppgameAppId(activity);
        UpdateUtil.checkUpdate(activity, platformId, new JSMasterTypeCallBack<String>() {

            @Override
            public void onSuccess(int code, String url) {
                // A non-null url means an update exists. The dialog gets the status code and the
                // file url, and the callback is told true right after show, not after the user
                // acts.
                if (url != null) {
                    JSMasterUPdateDialog updateDialog = new JSMasterUPdateDialog(activity);
                    updateDialog.setStatusCode(code);
                    updateDialog.setFileUrl(url);
                    updateDialog.show();

                    callback.checkFinish(true);
                } else {
                    // 无需更新时删除之前下载的更新文件
                    String path = AppPreference.getInstance(activity).getString("updataFile", "");
                    File file = new File(path);
                    // The file named by the stored "updataFile" path is deleted only if it exists,
                    // and the callback then gets false.
                    if (file.exists()) {
                        file.delete();
                    }
                    callback.checkFinish(false);
                }
            }

            @Override
            public void onCancel() {
                // Cancelling also reports false, so checkFinish is called once on each path
                // through this callback.
                callback.checkFinish(false);
            }
        });
    }

    @Override
    public void onGotOrderInfo(Context context, String platformId, String channelId, JSMasterCpPayInfo cpPayInfo, Map<String, Object> extraParamsMap, JSMasterCallBack<JSMasterGotPayInfo> orderInfoCallBack) {
        LogUtil.i("==========onGotOrderInfo==========");
        // Without a network, a toast is shown and orderInfoCallBack is never called, so the caller
        // receives no result.
        if (!NetworkUtil.isNetworkConnected(context)) {
            Toast.makeText(context, "没有网络,请检查网络设置", Toast.LENGTH_LONG).show();
            return;
        } else {
            // Bundles the context, ids, pay info and extra parameters into one channel object for
            // the order task, whose result goes straight to orderInfoCallBack.
            JSMasterPayChannel payChannel = new JSMasterPayChannel(context, platformId, channelId, cpPayInfo, extraParamsMap);
            JSMasterGotPayOrderTask.newInstance(context).doRequest(payChannel, orderInfoCallBack);
        }
    }

    @Override
    public void onGotUserInfo(Context context, String channelId, Map<String, String> platformInfo, JSMasterCallBack<JSMasterGotUserInfo> callBack) {
        LogUtil.i("==========onGotUserInfo==========");
        if (!NetworkUtil.isNetworkConnected(context)) {
            Toast.makeText(context, "没有网络,请检查网络设置", Toast.LENGTH_LONG).show();
            return;
        } else {
            JSMasterLoginChannel loginChannel = new JSMasterLoginChannel(context, channelId, platformInfo);
            JSMasterGotUserTask.newInstance(context).doRequest(loginChannel, callBack);
            // Activation runs for every channel except the one matching this literal id. It starts
            // right after the user request is issued, without waiting for that request's result.
            if (!"93wgames".equals(channelId)) {
                //渠道包激活
                DataAnalysis.initActivation(context, channelId, true);
            }
        }
    }

    @Override
    public void onUserCenter(JSMasterCallBack<String> loginCallBack) {
        LogUtil.i("==========onUserCenter==========");
    }

    @Override
    public void logout(Context context, JSMasterCallBack<String> loginCallBack) {
        LogUtil.i("==========logout==========");
        // Reports success at once with a fixed message, so loginCallBack must not be null.
        loginCallBack.onSuccess("注销成功");
    }

    @Override
    public boolean hadUserCenter() {
        LogUtil.i("==========hadUserCenter==========");
        return false;
    }

    @Override
    public void onGetQQMemberUI(String channelId) {
        LogUtil.i("==========onGetQQMemberUI==========");
    }

    @Override
    public void submitGiftCode(Context context, String giftCode) {
        LogUtil.i("==========submitGiftCode==========");
    }

    @Override
    public void submitUserOnlineTime(Context context, int userOnlineTime, int totalOnlineTime) {
        LogUtil.i("==========submitUserOnlineTime==========" + "userOnlineTime:" +
                userOnlineTime + "==========" + "totalOnlineTime:" + totalOnlineTime);
    }

    /**
     * 退出界面
     *
     * @param context
     */
    @Override
    public void quit(Context context, JSMasterQuitCallBack quitCallBack) {
        LogUtil.i("==========quit==========");
        LogUtil.i("==========this platform have exit ui:" + hadPlatformQuitUI() + "================");
        // The callback is stored, and the default quit dialog is shown whatever hadPlatformQuitUI
        // returns; that value is only logged.
        this.quitCallBack = quitCallBack;
        UIUtil.showDefaultQuit(context, quitCallBack);
    }


    @Override
    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.i("==========onRequestPermissionsResult==========" + requestCode);
        JSPermissionUtil.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(final Context context, int requestCode, int resultCode, Intent data) {
        LogUtil.i("==========onActivityResult==========");
        // Only results for the popup's file chooser request are passed to the float view manager;
        // other request codes are ignored here.
        if (requestCode == JSPopupDialog.FILE_CHOOSER_REQUEST) {
            JSFloatViewManager.getInstance().uploadFile(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Context context) {
        LogUtil.i("==========onCreate==========");
    }

    @Override
    public void onStart(Context context) {
        LogUtil.i("==========onStart==========");
    }

    @Override
    public void onStop(Context context) {
        LogUtil.i("==========onStop==========");
    }

    @Override
    public void onRestart(Context context) {
        LogUtil.i("==========onRestart==========");
    }

    @Override
    public void onResume(Context context) {
        LogUtil.i("==========onResume==========");
    }

    @Override
    public void onPause(Context context) {
        LogUtil.i("==========onPause==========");
    }

    @Override
    public void onNewIntent(Context context, Intent data) {
        LogUtil.i("==========onNewIntent==========");
    }

    @Override
    public void onSaveInstanceState(Context context, Bundle outState) {
        LogUtil.i("==========onSaveInstanceState==========");
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {
        LogUtil.i("==========onConfigurationChanged==========");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.i("==========onWindowFocusChanged==========");
    }

    @Override
    public void onDestroy(Context context) {
        LogUtil.i("==========onDestroy==========");
        // Clears the flag, platform id and user name, so the next initApplication is not blocked
        // and getPlatformId reads the cleared value. destroySDK runs the same steps.
        AppPreference.getInstance(context).putBoolean("initing", false);
        AppPreference.getInstance(context).setPlatformId("");
        AppPreference.getInstance(context).setUserName("");
        JSFloatViewManager.getInstance().destroyFloatView(context);
        if (mActivity != null) {
            BroadCastUtils.destroyBroadcast(mActivity);
        }
    }

    @Override
    public void destroySDK(Context context) {
        LogUtil.i("==========destroySDK==========");
        // Same steps as onDestroy, so either call leaves the stored state cleared and the float
        // view removed.
        AppPreference.getInstance(context).putBoolean("initing", false);
        AppPreference.getInstance(context).setPlatformId("");
        AppPreference.getInstance(context).setUserName("");
        JSFloatViewManager.getInstance().destroyFloatView(context);
        if (mActivity != null) {
            BroadCastUtils.destroyBroadcast(mActivity);
        }
    }

    @Override
    public String getPlatformId(Context context) {
        LogUtil.i("==========getPlatformId==========");
        AppPreference appPreference = AppPreference.getInstance(context);
        // Returns the id last stored in preferences, which onDestroy and destroySDK reset.
        return appPreference.getPlatformId();
    }

    @Override
    public JSMasterMemberInfo onGetMemberInfo(Context context) {
        LogUtil.i("==========onMemberRight==========");
        // No member info by default, so callers must handle null unless a subclass overrides this.
        return null;
    }

    @Override
    public void submitUserInfo(Context context, JSMasterGameAction gameAction,JSMasterPlatformSubUserInfo platformSubUserInfo) {
        LogUtil.i("==========submitUserInfo==========:"+gameAction);
        // Same network guard as the order and user requests: when offline, a toast is shown and
        // nothing is uploaded.
        if (!NetworkUtil.isNetworkConnected(context)) {
            Toast.makeText(context, "没有网络,请检查网络设置", Toast.LENGTH_LONG).show();
            return;
        } else {
            // gameAction is only logged; the upload carries just the role info.
            JSMasterEnterDataChannel task = new JSMasterEnterDataChannel(context, platformSubUserInfo);
            JSMasterEnterDataTask.newInstance().doRequest(task);
        }
    }

    @Override
    public void setFloatViewSwitchAccountListener(Context context,JSMasterCallBack<JSMasterGotUserInfo> getUserInfoCallBack) {
        LogUtil.i("==========setFloatViewSwitchAccountListener==========");
    }

    @Override
    public void login(final Context context, JSMasterCallBack<JSMasterGotUserInfo> callBack) {
        LogUtil.i("==========login==========");
        // Only stores the callback; nothing here starts a login.
        loginCallBack = callBack;
    }

    @Override
    public void doPayBySDK(Context context, JSMasterCpPayInfo cpPayInfo, JSMasterCallBack<Bundle> payCallBack) {
        LogUtil.i("==========doPayBySDK==========");
        // Stores the callback only; cpPayInfo is not used in the base class.
        this.payCallBack = payCallBack;
    }

    public boolean initFinished() {
        // Always true in the base class.
        return true;
    }

    /**
     * @return 获取SDK名字
     */
    public abstract String getUsername();

    /**
     * @return 获取SDK版本号
     */
    public abstract String getPlatformVersion();

    /**
     *
     * @return 获取SDK配置的KEY
     */
    public abstract String[] getConfigKeys();

    /**
     * @return 获取渠道名
     */
    public abstract String getChannelName();

    /**
     * @return 有无SDK退出界面
     */
    public abstract boolean hadPlatformQuitUI();
}
