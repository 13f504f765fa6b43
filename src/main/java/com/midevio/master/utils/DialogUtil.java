/*
 * Shows progress and network-error dialogs. It remembers the last activity that actually showed a
 * progress dialog, so that dismiss declines to act once that activity is finishing.
 */
package com.midevio.master.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

    /**
     * Set only when showProgress really shows its dialog. dismiss checks this activity rather than
     * the dialog's own, so any dialog's dismissal depends on the last remembered activity.
     */
    private static Activity activity;

    /**
     * The dialog cannot be cancelled by the user and is shown only for an Activity context that is
     * not finishing. For any other context it is returned unshown, and the remembered activity
     * stays unchanged.
     */
    public static ProgressDialog showProgress(Context context, String msg, DialogInterface.OnDismissListener listener) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.setOnDismissListener(listener);
        progressDialog.setCancelable(false);
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            if (!act.isFinishing()) {
                activity = act;
                progressDialog.show();
            }
        }
        return progressDialog;
    }

    public static void dismiss(Dialog dialog) {
        if ((activity != null && !activity.isFinishing()) && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shown immediately, with no check on whether the context's activity is finishing. The
     * listener receives the positive-button click.
     */
    public static Dialog showNetErrorDialog(Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("网络连接失败,请检查连接后重试");
        builder.setPositiveButton("确定", listener);
        Dialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
