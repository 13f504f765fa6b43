/*
 * Builds a dialog that shows a prompt, three tappable links and an agree button. Each link opens
 * its URL in an outside viewer while the dialog stays up, and only the agree button dismisses the
 * dialog.
 */
package com.cs.master.widget.agreementView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The privacy agreement shown on first launch: the user, privacy and child-protection pages, and
 * the agree button that closes it.
 */
public class CSGuideAgreeDialog extends Dialog {

    public CSGuideAgreeDialog(final Activity activity, String user, String privacy, String child) {
        super(activity);
        // Because the dialog is not cancelable, back and outside touches leave it open, which
        // makes agree the only way to close it.
        setCancelable(false);
        setTitle("用户协议与隐私政策");
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(activity);
        text.setText("请阅读并同意以下协议后开始游戏");
        layout.addView(text);
        layout.addView(link(activity, "《用户协议》", user));
        layout.addView(link(activity, "《隐私政策》", privacy));
        layout.addView(link(activity, "《儿童隐私保护指引》", child));
        Button agree = new Button(activity);
        agree.setText("同意");
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(agree);
        setContentView(layout);
    }

    /**
     * Makes a colored text row that fires ACTION_VIEW for url on each tap.
     */
    private static TextView link(final Activity activity, String name, final String url) {
        TextView view = new TextView(activity);
        view.setText(name);
        view.setTextColor(0xff1e6fd9);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches from the given activity, so the page opens as a new screen on top of
                // the game.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        return view;
    }
}
