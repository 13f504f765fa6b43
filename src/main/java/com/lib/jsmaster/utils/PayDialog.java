/*
 * Shows the text that SavePayDataUtil last saved, with a confirm and a cancel button. Confirm
 * dismisses the dialog and then calls onSure; cancel only dismisses, so the callback hears
 * nothing.
 */
package com.lib.jsmaster.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The test channel's pay screen: shows the order being paid and confirms it.
 */
public class PayDialog extends Dialog {

    private PayDialog(Context context, final PayDialogCallBack callBack) {
        super(context);
        setTitle("测试渠道支付");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView order = new TextView(context);
        // The text is read once, when the dialog is built, so a later save does not appear.
        order.setText(SavePayDataUtil.getPayData(context));
        Button sure = new Button(context);
        sure.setText("确认支付");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so onSure runs while the dialog is already closing.
                dismiss();
                callBack.onSure();
            }
        });
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(order);
        layout.addView(sure);
        layout.addView(cancel);
        setContentView(layout);
    }

    /**
     * The only way to build a dialog, since the constructor is private.
     */
    public static PayDialog createPayDialog(Context context, PayDialogCallBack callBack) {
        return new PayDialog(context, callBack);
    }
}
