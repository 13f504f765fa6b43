/*
 * Keeps a single process-wide float icon and decides whether to show it. showFloatView asks the
 * server for icon settings when no icon exists and user info has been set; isShowFloat checks the
 * switch, version, registration age, paid amount and pay count, and getBitmap loads the icon from
 * cache or network and creates the JSFloatView. Because the icon is created in callbacks, the
 * first showFloatView call only starts the request, and later calls show the existing icon and
 * refresh its layout. hideFloatView only makes it GONE, destroyFloatView removes its window, and
 * isDestroyed stops a late callback from creating an icon after a destroy.
 */
package com.midevio.master.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.midevio.master.callback.JSMasterCallBack;
import com.midevio.master.entity.JSMasterErrorInfo;
import com.midevio.master.entity.JSMasterGotFloatMsg;
import com.midevio.master.entity.user.JSMasterGotUserInfo;
import com.midevio.master.http.JSMasterGotFloatMsgTask;
import com.midevio.master.utils.ConfigUtil;
import com.midevio.master.utils.DeviceUtil;
import com.midevio.master.utils.ImageDowload;

import java.util.HashMap;

public class JSFloatViewManager {

    /**
     * Lazily created singleton; getInstance checks, locks on the class and checks again so
     * concurrent first calls build one instance.
     */
    private static JSFloatViewManager mFloatMenuManager;
    private JSFloatView mfloatview;
    private JSMasterGotUserInfo csMasterGotUserInfo;
    /**
     * Set by destroyFloatView and cleared by showFloatView; the icon-building paths in getBitmap
     * check it before creating a view.
     */
    private boolean isDestroyed;

    public static JSFloatViewManager getInstance() {
        if (null == mFloatMenuManager) {
            synchronized (JSFloatViewManager.class) {
                if (null == mFloatMenuManager) {
                    mFloatMenuManager = new JSFloatViewManager();
                }
            }
        }
        return mFloatMenuManager;
    }

    public void showFloatView(Activity context) {
        // Clearing the flag here lets a later show build an icon again after a destroy.
        isDestroyed = false;
        // Without user info nothing is requested, so setCSMasterGotUserInfo has to be called
        // before this for an icon to appear.
        if (mfloatview == null && csMasterGotUserInfo != null) {
            //获取是否需要显示悬浮窗和icon
            isShowFloat(csMasterGotUserInfo, context);
        }
        if (mfloatview != null) {
            mfloatview.setVisibility(View.VISIBLE);
            mfloatview.updateLayout();
        }

    }

    /**
     * 隐藏浮标
     */
    public void hideFloatView() {
        if (mfloatview != null) {
            //浮标隐藏，不销毁
            mfloatview.setVisibility(View.GONE);
        }
    }

    /**
     * 防止悬浮窗内存泄漏
     */
    public void destroyFloatView(Context context) {
        // Setting the flag before dropping the view also keeps a request still in flight from
        // building a new icon.
        isDestroyed = true;
        if (mfloatview != null) {
            mfloatview.hideFloatView();
            mfloatview = null;
        }
    }

    public void uploadFile(int requestCode, int resultCode, Intent data) {
        if (mfloatview != null) {
            mfloatview.uploadFile(requestCode, resultCode, data);
        }
    }

    /**
     * Private so instances only come from getInstance.
     */
    private JSFloatViewManager() {

    }

    public void setCSMasterGotUserInfo(JSMasterGotUserInfo masterGotUserInfo) {
        this.csMasterGotUserInfo = masterGotUserInfo;
    }

    /**
     * 获取悬浮窗icon信息并判断是否需要展示
     *
     * @param masterGotUserInfo
     * @param activity
     */
    private void isShowFloat(final JSMasterGotUserInfo masterGotUserInfo, final Activity activity) {
        // Request body for the server-side icon filter; the app id from ConfigUtil selects this
        // game's entry.
        HashMap<String, Object> map = new HashMap<>();
        map.put("do", "filter_data");
        map.put("postfix", "sdk_icon");
        // JSMasterAsyTask URL-encodes every value of the body
        map.put("name", "sdk分游戏浮标");
        map.put("map[url]", ConfigUtil.getAppgameAppId(activity));
        JSMasterGotFloatMsgTask.newInstance(activity).doRequest(map, new JSMasterCallBack<JSMasterGotFloatMsg>() {

            @Override
            public void onSuccess(JSMasterGotFloatMsg result) {
                //在线配置是否开启悬浮窗
                if (result.getOpen().equals("1")) {
                    //判断包版本是否符合
                    if (TextUtils.isEmpty(result.getVersion()) || (Integer.valueOf(result.getVersion()) >= DeviceUtil.getVersionCode(activity))) {
                        // The icon shows only when open is "1", the version is empty or not below
                        // this app's version code, the user registered at least limitRegister
                        // seconds ago, money reaches limitAmount and pay_times reaches payTime;
                        // e.g. registered 1000 s ago with a limit of "600" passes the age test,
                        // and an empty register time fails it.
                        boolean registeredLongEnough = false;
                        if (!TextUtils.isEmpty(masterGotUserInfo.getRegister_time())) {
                            //判断注册时间
                            long register_time = Long.valueOf(masterGotUserInfo.getRegister_time());
                            // Registration time is compared in seconds, so the millisecond clock
                            // is divided by 1000.
                            long current_time = System.currentTimeMillis() / 1000;
                            long registeredSeconds = current_time - register_time;
                            Log.e("tag", registeredSeconds + "");
                            if (registeredSeconds >= Long.valueOf(result.getLimitRegister())) {
                                registeredLongEnough = true;
                            }
                        }
                        //充值金额、注册时长和充值次数都达到设置值时，展示悬浮窗
                        if (Integer.valueOf(result.getLimitAmount()) <= masterGotUserInfo.getMoney()) {
                            if (registeredLongEnough && masterGotUserInfo.getPay_times() >= Integer.valueOf(result.getPayTime())) {
                                getBitmap(activity, result.getIconUrl(), masterGotUserInfo);
                            }
                        }
                    }
                }

            }

            // A failed request leaves no icon, and this code makes no further attempt.
            @Override

            public void onFailed(JSMasterErrorInfo errorInfo) {
            }

        });
    }

    private void getBitmap(final Activity activity, String url, final JSMasterGotUserInfo csMasterGotUserInfo) {

        // The cache key is the URL's last path segment, e.g. .../icons/a.png gives a.png; a URL
        // without a slash is used whole.
        String iconName = url;
        int lastIndexOf = iconName.lastIndexOf("/");
        if (lastIndexOf != -1) {
            iconName = iconName.substring(lastIndexOf + 1);
        }

        // A cache hit builds the icon at once; a miss downloads it and builds the icon in the
        // callback.
        Bitmap bitmap = ImageDowload.getBitmap(activity, iconName);
        if (bitmap == null) {
            ImageDowload.loadBitmap(activity, url, new JSMasterCallBack<Bitmap>() {
                @Override
                public void onSuccess(Bitmap result) {
                    // A destroy between the request and its answer wins, so no window is added
                    // afterwards.
                    if (isDestroyed) {
                        return;
                    }
                    // a request still pending from an earlier showFloatView may have made one
                    if (mfloatview != null) {
                        mfloatview.hideFloatView();
                    }
                    mfloatview = new JSFloatView(activity, result, csMasterGotUserInfo);
                    mfloatview.setVisibility(View.VISIBLE);
                    mfloatview.updateLayout();
                }

                @Override
                public void onFailed(JSMasterErrorInfo errorInfo) {

                }
            });
        } else {
            if (isDestroyed) {
                return;
            }
            // Same replacement as in the download callback, so the old icon window is removed
            // before a new one is added.
            if (mfloatview != null) {
                mfloatview.hideFloatView();
            }
            mfloatview = new JSFloatView(activity, bitmap, csMasterGotUserInfo);
            mfloatview.setVisibility(View.VISIBLE);
            mfloatview.updateLayout();
        }
    }

}
