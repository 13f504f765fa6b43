/*
 * Builds a dialog with an account field and two buttons. Either button ends in exactly one call on
 * the given callback, followed by dismiss. Switching runs JSLoginActivity.verify on the typed
 * text, so a switch gets the same server check and saved user name as a login.
 */
package com.lib.jsmaster.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.midevio.master.callback.JSMasterCallBack;
import com.midevio.master.entity.JSMasterErrorInfo;
import com.midevio.master.entity.user.JSMasterGotUserInfo;

/**
 * The test channel's switch-account dialog: the new account is verified like a login.
 */
public class FloatSwitchUserDialog extends Dialog {

    /**
     * Private, so instances only come from createSwitchDialog.
     */
    private FloatSwitchUserDialog(final Context context, final JSMasterCallBack<JSMasterGotUserInfo> callBack) {
        super(context);
        setTitle("切换账号");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText account = new EditText(context);
        account.setHint("新账号");
        Button switchButton = new Button(context);
        switchButton.setText("切换");
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent exactly as typed, even when empty, and the server's answer
                // decides which callback runs.
                JSLoginActivity.verify(context, account.getText().toString(), new JSMasterCallBack<JSMasterGotUserInfo>() {
                    @Override
                    public void onSuccess(JSMasterGotUserInfo userInfo) {
                        // The caller hears the result before dismiss fires any listener set
                        // through setOnDismissListener2.
                        callBack.onSuccess(userInfo);
                        dismiss();
                    }

                    @Override
                    public void onFailed(JSMasterErrorInfo errorInfo) {
                        callBack.onFailed(errorInfo);
                        dismiss();
                    }
                });
            }
        });
        Button fail = new Button(context);
        fail.setText("模拟切换失败");
        fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports a fixed failure without making any server call.
                callBack.onFailed(new JSMasterErrorInfo(-100102, "模拟切换失败"));
                dismiss();
            }
        });
        layout.addView(account);
        layout.addView(switchButton);
        layout.addView(fail);
        setContentView(layout);
    }

    public static FloatSwitchUserDialog createSwitchDialog(Context context, JSMasterCallBack<JSMasterGotUserInfo> callBack) {
        return new FloatSwitchUserDialog(context, callBack);
    }

    /**
     * Works like setOnDismissListener but returns this, so it can chain, as in
     * createSwitchDialog(c, cb).setOnDismissListener2(l).show().
     */
    public FloatSwitchUserDialog setOnDismissListener2(OnDismissListener listener) {
        setOnDismissListener(listener);
        return this;
    }
}
