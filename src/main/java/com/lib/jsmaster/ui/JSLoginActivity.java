/*
 * Two static fields carry the config and the callback from createIntent to the activity, because
 * the Intent carries neither. createIntent therefore has to run before the screen starts, and the
 * most recent call wins. The screen sets its orientation from the config, reads isSwitch only for
 * its title, and ends with one callback call followed by finish. verify is shared with the switch
 * dialog: it sends the account as username under the SDK's channel name, saves the verified user
 * name, and then passes the result on.
 */
package com.lib.jsmaster.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.jsmaster.sdk.JSMasterSDK;
import com.midevio.master.callback.JSMasterCallBack;
import com.midevio.master.entity.JSMasterConfig;
import com.midevio.master.entity.JSMasterErrorInfo;
import com.midevio.master.entity.user.JSMasterGotUserInfo;
import com.midevio.master.utils.AppPreference;

import java.util.HashMap;
import java.util.Map;

/**
 * The test channel's login screen: the account typed in is verified by the master server, or the
 * failure button reports a failed login.
 */
public class JSLoginActivity extends Activity {
    /**
     * Static so that onCreate can reach it; a second createIntent replaces it, even for a screen
     * that is already open.
     */
    private static JSMasterCallBack<JSMasterGotUserInfo> loginCallBack;
    private static JSMasterConfig masterConfig;

    public static Intent createIntent(Activity activity, JSMasterConfig config, JSMasterCallBack<JSMasterGotUserInfo> callBack) {
        // Both fields are stored before the Intent is built, and the returned Intent holds no
        // extras.
        masterConfig = config;
        loginCallBack = callBack;
        return new Intent(activity, JSLoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a config, the orientation stays as it was declared.
        if (masterConfig != null) {
            setRequestedOrientation(masterConfig.isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Defaults to false when the extra is absent, and it only changes the title text.
        boolean isSwitch = getIntent().getBooleanExtra("isSwitch", false);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(isSwitch ? "测试渠道切换账号" : "测试渠道登录");
        final EditText account = new EditText(this);
        account.setHint("账号");
        Button login = new Button(this);
        login.setText("登录");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify(JSLoginActivity.this, account.getText().toString(), new JSMasterCallBack<JSMasterGotUserInfo>() {
                    @Override
                    public void onSuccess(JSMasterGotUserInfo userInfo) {
                        // Relies on createIntent having set loginCallBack; the callback runs
                        // before finish.
                        loginCallBack.onSuccess(userInfo);
                        finish();
                    }

                    @Override
                    public void onFailed(JSMasterErrorInfo errorInfo) {
                        loginCallBack.onFailed(errorInfo);
                        finish();
                    }
                });
            }
        });
        Button fail = new Button(this);
        fail.setText("模拟登录失败");
        fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports a fixed failure code without reaching the server.
                loginCallBack.onFailed(new JSMasterErrorInfo(-100101, "模拟登录失败"));
                finish();
            }
        });
        layout.addView(title);
        layout.addView(account);
        layout.addView(login);
        layout.addView(fail);
        setContentView(layout);
    }

    /**
     * Has the master server verify account as a user of this channel.
     */
    static void verify(final Context context, String account, final JSMasterCallBack<JSMasterGotUserInfo> callBack) {
        Map<String, String> platformInfo = new HashMap<String, String>();
        // The account goes in under "username" as the channel's user info for the master server.
        platformInfo.put("username", account);
        JSMasterSDK sdk = JSMasterSDK.getInstance();
        // The SDK's own channel name is sent along with the account.
        sdk.onGotUserInfo(context, sdk.getChannelName(), platformInfo, new JSMasterCallBack<JSMasterGotUserInfo>() {
            @Override
            public void onSuccess(JSMasterGotUserInfo userInfo) {
                // The name is saved before the caller is told, so the preference already holds it
                // when onSuccess runs.
                AppPreference.getInstance(context).setUserName(userInfo.getUserName());
                callBack.onSuccess(userInfo);
            }

            @Override
            public void onFailed(JSMasterErrorInfo errorInfo) {
                // Failures are passed through unchanged, and nothing is saved.
                callBack.onFailed(errorInfo);
            }
        });
    }
}
