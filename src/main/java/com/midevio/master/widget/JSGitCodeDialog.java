/*
 * Shows a dialog with a gift code and its description, built from a JSON answer and a code handed
 * in through addContent. processLogic reads the first element of the JSON array for the title,
 * message and other fields and writes the code into the edit field, so addContent has to be called
 * before processLogic runs. Views and ids are looked up by resource name, both buttons only
 * dismiss the dialog, and the Back key is swallowed.
 */
package com.midevio.master.widget;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.midevio.master.utils.ResourceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSGitCodeDialog extends BaseDialog {

    private String response;
    private String gitCode;
    private Activity mActivity;
    private TextView tvTitle, tv_msg, tv_submit, tv_cancle;
    private EditText tv_code;
    /**
     * Filled from the first JSON element; any that parsing does not reach stay null.
     */
    private String title, gitMsg, gitName, referer, gameId;

    public JSGitCodeDialog(Activity mActivity) {
        super(mActivity, 1.0F);
        this.mActivity = mActivity;
    }

    @Override
    protected void loadLayout() {
        setContentView("cs_show_gitcode");
    }

    @Override
    protected void findViewById() {
        tvTitle = (TextView) findViewById("tv_gittitle");
        tv_code = (EditText) findViewById("tv_gitcode");
        tv_msg = (TextView) findViewById("tv_gitdes");

        tv_submit = (TextView) findViewById("tv_submit");
        tv_cancle = (TextView) findViewById("tv_cancle");
    }

    @Override
    protected void processLogic() {
        Log.e("tag", "res:" + response);
        try {
            // Only element 0 is read; an empty array or a missing key throws JSONException, which
            // is logged, leaving the fields after the failing one unset.
            JSONArray array = new JSONArray(response);
            JSONObject jsonObject = array.getJSONObject(0);
            gameId = jsonObject.getString("url");
            title = jsonObject.getString("title");
            gitName = jsonObject.getString("thumb");
            gitMsg = jsonObject.getString("ext4");
            referer = jsonObject.getString("ext2");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        tvTitle.setText(title);
        tv_msg.setText(gitMsg);
        // The code is shown with a fixed label prefix inside the editable field.
        tv_code.setText("激活码：" + gitCode);

    }

    @Override
    protected void setListener() {
        tv_submit.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name at runtime, so they are compared here with if tests instead of
        // a switch.
        if (v.getId() == ResourceUtil.getId(mActivity, "tv_submit")) {
            dismiss();
        } else if (v.getId() == ResourceUtil.getId(mActivity, "tv_cancle")) {
            dismiss();
        }
    }

    /**
     * Stores the raw response and the code; this must happen before the dialog builds its
     * contents.
     */
    public void addContent(String string, String code) {
        response = string;
        gitCode = code;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed, so only the two buttons can close the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
