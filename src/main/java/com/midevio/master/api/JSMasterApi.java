/*
 * Defines the two contracts a channel SDK adapter fulfils. CSMasterPlatformAPI is what the game
 * calls for setup, login, payment, role reporting and quitting, and for forwarding its Activity
 * callbacks. MasterCSAPI covers the server round trips that turn platform login data into user
 * info and that create a pay order. Results that arrive later come back through JSMasterCallBack,
 * JSMasterQuitCallBack or JSMasterUpdateCallback rather than as return values, so most methods
 * return void. Per the existing notes, the Application and the game Activity are initialised
 * before login, and destroySDK ends the whole session.
 */
package com.midevio.master.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.midevio.master.callback.JSMasterCallBack;
import com.midevio.master.callback.JSMasterQuitCallBack;
import com.midevio.master.callback.JSMasterUpdateCallback;
import com.midevio.master.contacts.JSMasterGameAction;
import com.midevio.master.entity.JSMasterConfig;
import com.midevio.master.entity.member.JSMasterMemberInfo;
import com.midevio.master.entity.pay.JSMasterCpPayInfo;
import com.midevio.master.entity.pay.JSMasterGotPayInfo;
import com.midevio.master.entity.user.JSMasterGotUserInfo;
import com.midevio.master.entity.user.JSMasterPlatformSubUserInfo;

import java.util.Map;

/**
 *
 * 直接CS交互的接口类
 *
 */
public interface JSMasterApi {

    /**
     * This is the game-facing half of the contract. An implementation only sees the Activity
     * events the game forwards, so each lifecycle hook below has to be called from the matching
     * method of the game's Activity, with the same arguments.
     */
    public interface CSMasterPlatformAPI {

        /**
         * 游戏被创建的时候，游戏需要调用
         *
         * @param context
         */
        void onCreate(Context context);

        /**
         * 初始化Application
         *
         * @param context
         */
        void initApplication(Context context, JSMasterConfig masterConfig);

        /**
         * 初始化Activity
         *
         * @param activity
         */
        void initGameActivity(Activity activity);

        /**
         * 设置截图监听
         *
         * @param capturerCallback
         */
        void setScreenCapturer(JSScreenCapturer capturerCallback);

        /**
         * 检查版本更新
         */
        void onCheckUpdate(Activity activity, JSMasterUpdateCallback callback);

        /**
         * 是否支持平台自己的用户中心
         */
        boolean hadUserCenter();

        /**
         * 登录游戏的时候，需要调用
         *
         * @param context
         */
        void login(Context context, JSMasterCallBack<JSMasterGotUserInfo> loginCallBack);

        /**
         * 平台登陆后，我们需要设置一个监听,在视图中可以进行账号切换
         */
        void setFloatViewSwitchAccountListener(Context context,JSMasterCallBack<JSMasterGotUserInfo> getUserInfoCallBack);


        /**
         * 对上报给SDK的角色信息，进行上报
         *
         * @param context
         */
        void submitUserInfo(Context context,JSMasterGameAction action, JSMasterPlatformSubUserInfo platformSubUserInfo);

        /**
         * 进行游戏内支付的时候，需要调用支付接口
         *
         * @param context
         * @param payInfo
         * @param payCallBack
         */
        void doPayBySDK(Context context, JSMasterCpPayInfo payInfo, JSMasterCallBack<Bundle> payCallBack);

        /**
         * 提交礼包码
         *
         * @param context
         * @param giftCode
         */
        void submitGiftCode(Context context, String giftCode);

        /**
         * 提交在线时长和累计在线时长
         *
         * @param context
         * @param userOnlineTime  此次在线时长1.此次login到logout 或game  kill)
         * @param totalOnlineTime 累计在线时长
         */
        void submitUserOnlineTime(Context context, int userOnlineTime, int totalOnlineTime);

        /**
         * 退出游戏的时候需要调用该方法
         *
         * @param context
         */
        void quit(Context context, JSMasterQuitCallBack quitCallBack);

        /**
         * 获取当前用户会员等级信息
         */
        JSMasterMemberInfo onGetMemberInfo(Context context);

        /**
         * 该Activity中的onRequestPermissionsResult方法，必须调用
         *
         * @param requestCode
         * @param permissions
         * @param grantResults
         */
        void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults);

        /**
         * 该Activity中的onActivityResult方法，必须调用
         *
         * @param context
         * @param requestCode
         * @param resultCode
         * @param data
         */
        void onActivityResult(final Context context, int requestCode, int resultCode, Intent data);

        /**
         * onStart, onStop, onRestart, onResume and onPause carry only a Context, so an
         * implementation learns the lifecycle state solely from the order in which the game calls
         * them.
         */
        void onStart(Context context);

        void onStop(Context context);

        void onRestart(Context context);

        void onResume(Context context);

        void onPause(Context context);

        /**
         * Receives the Intent that the Activity got in its own onNewIntent, which is the only way
         * an implementation sees Intents delivered to an already running Activity.
         */
        void onNewIntent(Context context, Intent data);

        /**
         * The Bundle is the Activity's outState, so anything an implementation writes into it is
         * saved and restored along with the Activity.
         */
        void onSaveInstanceState(Context context, Bundle outState);

        /**
         * Forwards the Configuration the Activity receives when, for example, orientation or
         * screen size changes without the Activity being recreated.
         */
        void onConfigurationChanged(Context context, Configuration newConfig);

        /**
         * Unlike the other hooks, this one takes no Context, so an implementation has only the
         * focus flag plus whatever Activity or Context it stored earlier, such as during
         * initGameActivity.
         */
        void onWindowFocusChanged(boolean hasFocus);

        /**
         * QQ会员简单页面展示
         * @param channelId
         */
        void onGetQQMemberUI(String channelId);

        /**
         * Activity销毁的时候需要调用
         *
         * @param context
         */
        void onDestroy(Context context);

        /**
         * 注销
         */
        void logout(Context context,JSMasterCallBack<String> loginCallBack);

        /**
         * 平台自身的用户中心
         * @param loginCallBack
         */
        void onUserCenter(JSMasterCallBack<String> loginCallBack);

        /**
         * 退出整个游戏的时候，需要调用，釋放對象
         *
         * @param context
         */
        void destroySDK(Context context);
    }

    /**
     * 用户登录，和支付需要需要与服务器进行交互的接口
     */
    public interface MasterCSAPI {

        /**
         * 通过平台的授权码以及渠道包的id，获取当前用户的用户信息
         *
         * @param context
         * @param channelId
         * @param platformInfo
         */
        void onGotUserInfo(Context context, String channelId, Map<String, String> platformInfo, JSMasterCallBack<JSMasterGotUserInfo> callBack);

        /**
         * 下订单的时候，需要调用该方法，下单成功后，支付
         *
         * @param context
         * @param platformId      平台id
         * @param channelId       渠道id
         * @param cpPayInfo       支付订单信息
         * @param extraParamsMap  额外参数，该额外参数用于cp服务器与自己的支付平台进行交互
         * @param orderInfoCallBack
         */
        void onGotOrderInfo(Context context, String platformId, String channelId,
                            JSMasterCpPayInfo cpPayInfo,Map<String,Object> extraParamsMap,
                            JSMasterCallBack<JSMasterGotPayInfo> orderInfoCallBack);

        /**
         * 获取支付平台id
         *
         * @return
         */
        String getPlatformId(Context context);
    }
}
