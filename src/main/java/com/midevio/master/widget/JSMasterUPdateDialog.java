/*
 * Shows a dialog the player cannot cancel that asks for an update, and carries out the update when
 * its button is pressed. The caller sets the status code and file URL before the button is tapped.
 * update then either hands the URL to a browser or starts DownUtils.MultiThreadDownload. That
 * download's callback reports progress as a digit string and completion as a file path. UI changes
 * from the callback are posted to the UI thread, and the finished file goes to the system package
 * installer.
 */
package com.midevio.master.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.midevio.master.callback.JSMasterDownCallback;
import com.midevio.master.utils.DownUtils;

import java.io.File;

/**
 * The forced-update dialog. Code 0 opens the package URL in the browser; any other code downloads
 * it in the app (DownUtils) with progress and installs it. Closing the dialog stops the download;
 * the next one resumes from the saved positions.
 */
public class JSMasterUPdateDialog extends BaseDialog {
    private final Activity activity;
    private int statusCode;
    private String fileUrl;
    private TextView message;
    private Button updateButton;

    public JSMasterUPdateDialog(Activity activity) {
        super(activity, 0.5F);
        this.activity = activity;
        // The back key cannot dismiss the dialog, so the game stays blocked until the update goes
        // ahead.
        setCancelable(false);
    }

    @Override
    protected void loadLayout() {
        setContentView("cs_update_dialog");
    }

    @Override
    protected void findViewById() {
        message = (TextView) findViewById("tv_update_msg");
        updateButton = (Button) findViewById("btn_update");
    }

    @Override
    protected void processLogic() {
        message.setText("发现新版本，请更新到最新版本后继续游戏");
    }

    @Override
    protected void setListener() {
        updateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == updateButton) {
            update();
        }
    }

    /**
     * Read on each button press, so it must be set before the player taps update.
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    private void update() {
        // Code 0 leaves the button enabled, so every further tap opens the browser again.
        if (statusCode == 0) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl)));
            return;
        }
        // Disabled so repeated taps cannot start overlapping downloads; only onFailed enables it
        // again.
        updateButton.setEnabled(false);
        DownUtils.MultiThreadDownload(activity, fileUrl, new JSMasterDownCallback() {
            @Override
            public void onSuccess(final String result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A digits-only result is a byte count shown in whole KB: 1536 shows 1 KB
                        // because of integer division. Anything else is taken as the downloaded
                        // file's path.
                        if (TextUtils.isDigitsOnly(result)) {
                            message.setText("已下载 " + Long.parseLong(result) / 1024 + " KB");
                        } else {
                            message.setText("下载完成");
                            install(new File(result));
                        }
                    }
                });
            }

            @Override
            public void onFailed(String error) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        message.setText("下载失败，请重试");
                        updateButton.setEnabled(true);
                    }
                });
            }
        });
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // From Android 7.0, handing a file URI to another app is refused. So a content URI is
        // built from the provider whose authority is the package name plus ".fileprovider", with a
        // read grant. That provider must be declared in the manifest for this authority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DownUtils.closeThread();
    }
}
