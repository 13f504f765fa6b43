/*
 * Builds a column of buttons, one per SDK call, under a status line, and starts a login as soon as
 * the screen is built. The SDK is configured and initialized in onCreate before any other call.
 * Every lifecycle, key, result and permission callback reaches the SDK after the framework's own
 * handling. A successful login is kept both in user and in CSGameSDK.userName, and the role and
 * web pay buttons later read them.
 */
package com.lanriza.zscylycs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.csgamesdk.sdk.CSGameSDK;
import com.cs.csgamesdk.widget.WeixinPayActivity;
import com.lib.jsmaster.sdk.JSMasterSDK;
import com.midevio.master.callback.JSMasterCallBack;
import com.midevio.master.callback.JSMasterQuitCallBack;
import com.midevio.master.callback.JSMasterUpdateCallback;
import com.midevio.master.contacts.JSMasterGameAction;
import com.midevio.master.entity.JSMasterConfig;
import com.midevio.master.entity.JSMasterErrorInfo;
import com.midevio.master.entity.pay.JSMasterCpPayInfo;
import com.midevio.master.entity.user.JSMasterGotUserInfo;
import com.midevio.master.entity.user.JSMasterPlatformSubUserInfo;
import com.midevio.master.widget.JSFloatViewManager;

/**
 * Example game screen: it does the game's part and no more. It starts the SDK, logs in, forwards
 * its lifecycle, and offers the calls a game makes; what the SDK hands back is shown and printed.
 */
public class GameActivity extends Activity {
    /**
     * A single SDK instance serves every call made from this screen.
     */
    private final JSMasterSDK sdk = JSMasterSDK.getInstance();
    /**
     * Created in onCreate before any button exists; show writes every message through it.
     */
    private TextView status;
    /**
     * Null until a login or an account switch succeeds; until then the role button falls back to
     * an empty name.
     */
    private JSMasterGotUserInfo user;

    /**
     * The first login, the login button and the account switch all share this callback, so each of
     * them updates user, the user name and the float view in the same way.
     */
    private final JSMasterCallBack<JSMasterGotUserInfo> userCallBack = new JSMasterCallBack<JSMasterGotUserInfo>() {
        @Override
        public void onSuccess(JSMasterGotUserInfo result) {
            user = result;
            // The web pay intent later reads this name; it stays null if no login ever succeeded.
            CSGameSDK.userName = result.getUserName();
            show("登录成功: " + result);
            // The float view receives the user first and is then shown over this activity.
            JSFloatViewManager.getInstance().setCSMasterGotUserInfo(result);
            JSFloatViewManager.getInstance().showFloatView(GameActivity.this);
        }

        @Override
        public void onFailed(JSMasterErrorInfo errorInfo) {
            show("登录失败: " + errorInfo);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config is fully built before initApplication receives it; the setup calls then run
        // as application, activity and onCreate.
        JSMasterConfig config = new JSMasterConfig();
        config.setLandscape(false);
        config.setOpenAccredit(true);
        sdk.initApplication(getApplicationContext(), config);
        sdk.initGameActivity(this);
        sdk.onCreate(this);
        // The CS SDK's shared context is this activity, not the application context.
        CSGameSDK.mContext = this;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        layout.addView(status);
        addButton(layout, "登录", new Runnable() {
            public void run() {
                sdk.login(GameActivity.this, userCallBack);
            }
        });
        addButton(layout, "提交角色", new Runnable() {
            public void run() {
                // Before any login, the role id and name become just "r" and "勇者".
                String name = user == null ? "" : user.getUserName();
                JSMasterPlatformSubUserInfo role = new JSMasterPlatformSubUserInfo();
                role.setServerId("1");
                role.setServerName("一区");
                role.setRoleId("r" + name);
                role.setRoleName("勇者" + name);
                role.setRoleLevel("10");
                // Reports the role as entering server "1", the same fixed server that both pay
                // buttons use.
                sdk.submitUserInfo(GameActivity.this, JSMasterGameAction.ENTER_SERVER, role);
                show("已提交角色: " + role);
            }
        });
        addButton(layout, "支付", new Runnable() {
            public void run() {
                JSMasterCpPayInfo payInfo = new JSMasterCpPayInfo();
                payInfo.setMoney("6");
                payInfo.setProductName("60钻石");
                payInfo.setServerId("1");
                payInfo.setRoleId("r1");
                payInfo.setRoleName("勇者");
                // The current millisecond count follows "cp", so each test order id differs from
                // the one before.
                payInfo.setCpOrderId("cp" + System.currentTimeMillis());
                sdk.doPayBySDK(GameActivity.this, payInfo, new JSMasterCallBack<Bundle>() {
                    @Override
                    public void onSuccess(Bundle result) {
                        // The order id comes back in the Bundle under key_order_id; if that key is
                        // missing, the status shows null.
                        show("下单成功: key_order_id=" + result.getString("key_order_id"));
                    }

                    @Override
                    public void onFailed(JSMasterErrorInfo errorInfo) {
                        show("支付失败: " + errorInfo);
                    }
                });
            }
        });
        addButton(layout, "网页支付", new Runnable() {
            public void run() {
                // Set before startActivity so it is in place when the pay screen opens; each tap
                // replaces the previous callback.
                CSGameSDK.payCallback = new CSGameSDK.PayCallback() {
                    @Override
                    public void onSuccess(int code, String orderId) {
                        show("网页支付完成: code=" + code + " order=" + orderId);
                    }

                    @Override
                    public void onFailure() {
                        show("网页支付未完成");
                    }
                };
                // WeixinPayActivity passes all of these extras on to PayActivity unchanged.
                Intent intent = new Intent(GameActivity.this, WeixinPayActivity.class);
                intent.putExtra("game", "zscylycs");
                intent.putExtra("userName", CSGameSDK.userName);
                intent.putExtra("total_fee", "6");
                intent.putExtra("extra_info", "cp" + System.currentTimeMillis());
                intent.putExtra("gameID", "9377");
                intent.putExtra("server", "1");
                intent.putExtra("body", "60钻石");
                startActivity(intent);
            }
        });
        addButton(layout, "切换账号", new Runnable() {
            public void run() {
                // Hands userCallBack to the SDK as the float view's switch-account listener; a
                // switch reported through it updates user just as a login does.
                sdk.setFloatViewSwitchAccountListener(GameActivity.this, userCallBack);
            }
        });
        addButton(layout, "检查更新", new Runnable() {
            public void run() {
                sdk.onCheckUpdate(GameActivity.this, new JSMasterUpdateCallback() {
                    @Override
                    public void checkFinish(boolean hasUpdate) {
                        show("检查更新: " + (hasUpdate ? "有新版本" : "已是最新"));
                    }
                });
            }
        });
        addButton(layout, "注销", new Runnable() {
            public void run() {
                sdk.logout(GameActivity.this, new JSMasterCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Shows the success text exactly as the SDK returns it.
                        show(result);
                    }

                    @Override
                    public void onFailed(JSMasterErrorInfo errorInfo) {
                        show("注销失败: " + errorInfo);
                    }
                });
            }
        });
        addButton(layout, "退出", new Runnable() {
            public void run() {
                quit();
            }
        });
        setContentView(layout);
        // Login starts immediately; the login button lets the player try again after a failure.
        sdk.login(this, userCallBack);
    }

    /**
     * The SDK decides the outcome: quit finishes this activity, and cancel only updates the
     * status.
     */
    private void quit() {
        sdk.quit(this, new JSMasterQuitCallBack() {
            @Override
            public void quit() {
                show("退出游戏");
                finish();
            }

            @Override
            public void cancel() {
                show("继续游戏");
            }
        });
    }

    /**
     * Wraps the Runnable in a click listener and appends the button, so buttons appear in the
     * order they are added.
     */
    private void addButton(LinearLayout layout, String text, final Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
        layout.addView(button);
    }

    private void show(String msg) {
        // Printed to standard output as well as shown, so every result can also be followed in the
        // log.
        System.out.println("[游戏] " + msg);
        status.setText(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never closes the screen directly; it goes through the same quit path as the exit
        // button and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quit();
            return true;
        }
        // All other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        // This override and the ones below call super first and then pass the same event to the
        // SDK.
        super.onStart();
        sdk.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(this, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        sdk.onSaveInstanceState(this, outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdk.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the focus flag is passed here, without the activity.
        sdk.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdk.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
