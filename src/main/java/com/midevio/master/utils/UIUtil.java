/*
 * Shows a confirmation dialog asking whether to quit the game. The positive button calls
 * callBack.quit and the negative button calls callBack.cancel, each skipped when the callback is
 * null. The dialog is shown at once, and the method returns without waiting for a choice.
 */
package com.midevio.master.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.midevio.master.callback.JSMasterQuitCallBack;

public class UIUtil {

    public static void showDefaultQuit(Context activity, final JSMasterQuitCallBack callBack) {

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("确认退出游戏？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(callBack!=null){
                            callBack.quit();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(callBack!=null){
                            callBack.cancel();
                        }
                    }
                }).show();
    }
}
