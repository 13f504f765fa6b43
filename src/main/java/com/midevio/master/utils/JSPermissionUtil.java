/*
 * Requests the phone-state and storage runtime permissions for an activity and reports the outcome
 * to the player. initPermission does nothing unless the static isOpenAccredit flag has been set.
 * Otherwise it checks each entry of PERMISSIONS and requests only those not yet granted, under
 * REQUEST_CODE. The hosting activity passes its permission results to onRequestPermissionsResult,
 * which ignores any other request code and shows a toast for each refusal.
 */
package com.midevio.master.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the phone-state and storage permissions when the game turned open-accredit on.
 */
public class JSPermissionUtil {
    /**
     * The result handler filters on this code, so a game activity must forward results that carry
     * it.
     */
    public static final int REQUEST_CODE = 9377;
    /**
     * Static and false by default, so no permission request is made until something sets it.
     */
    public static boolean isOpenAccredit;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static void initPermission(Activity activity, String channelName) {
        if (!isOpenAccredit) {
            return;
        }
        List<String> missing = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        LogUtil.i(channelName + " 申请权限:" + missing);
        // When everything is already granted, no system dialog is shown and no result callback
        // follows.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /**
     * A refusal is told to the player; the game goes on without the permission.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Bounded by both arrays, so arrays of different lengths never index past the shorter one.
        // Empty arrays, as from an interrupted request, produce no toast.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            LogUtil.i(permissions[i] + " 授权结果:" + grantResults[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, "未授予权限:" + permissions[i], Toast.LENGTH_SHORT).show();
            }
        }
    }
}
