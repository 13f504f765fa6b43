/*
 * Builds a dialog entirely in code as one vertical column. It holds a text block with the user's
 * name and token, the saved role line and the saved pay data, then an optional switch-account
 * button and a close button. The text is read once, when the dialog is constructed, so anything
 * saved later shows only in a new dialog. The switch button is added only if the shared
 * JSMasterSDK instance already holds a switchCallback at construction time.
 */
package com.lib.jsmaster.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.jsmaster.sdk.JSMasterSDK;
import com.midevio.master.entity.user.JSMasterGotUserInfo;

/**
 * The test channel's user center, opened from the float: the user, the role data and pay attempts
 * saved so far, and a switch-account button once the game set its switch listener.
 */
public class TestDialog extends Dialog {

    private TestDialog(final Context context, JSMasterGotUserInfo userInfo) {
        super(context);
        setTitle("测试渠道用户中心");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView info = new TextView(context);
        info.setText("用户:" + userInfo.getUserName() + "\ntoken:" + userInfo.getToken()
                + "\n" + SharedPreferencesUtil.getData(context) + "\n" + SavePayDataUtil.getPayData(context));
        layout.addView(info);
        final JSMasterSDK sdk = JSMasterSDK.getInstance();
        if (sdk.switchCallback != null) {
            Button switchButton = new Button(context);
            switchButton.setText("切换账号");
            switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog dismisses itself first, then hands the stored switchCallback back
                    // to setFloatViewSwitchAccountListener with the dialog's context.
                    dismiss();
                    sdk.setFloatViewSwitchAccountListener(context, sdk.switchCallback);
                }
            });
            layout.addView(switchButton);
        }
        Button close = new Button(context);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(close);
        setContentView(layout);
    }

    public static TestDialog createDialog(Context context, JSMasterGotUserInfo userInfo) {
        return new TestDialog(context, userInfo);
    }

    /**
     * Returns this so it can be chained, e.g. createDialog(ctx,
     * user).setOnDismissListener2(l).show().
     */
    public TestDialog setOnDismissListener2(OnDismissListener listener) {
        setOnDismissListener(listener);
        return this;
    }
}
