/*
 * Static helpers that read device and app facts: telephony identifiers, a UUID mixed from three
 * identifiers, Build strings, the carrier by IMSI prefix, the active network type and the app's
 * version code. The methods share no state. Each one queries the system service or Build field it
 * needs on every call, so results can change between calls, for example after a network or SIM
 * change.
 */
package com.midevio.master.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.UUID;

public class DeviceUtil {
    /**
     * Returns an empty string, not null, when READ_PHONE_STATE is not granted or the telephony
     * service is absent. Otherwise it returns whatever getDeviceId gives, which may itself be
     * null.
     */
    public static String getIMEI(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (null != telephonyManager) {
                return telephonyManager.getDeviceId();
            }
        }
        return "";
    }

    /**
     * Builds a deterministic UUID from hashes of three identifiers, without a permission check.
     * The "" + prefix turns a null identifier into the text null, so a missing value still hashes
     * to a fixed number and the same device yields the same UUID on every call.
     */
    public static String getDeviceUUID(Context ctx) {
        final TelephonyManager tm = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        final String imei = "" + tm.getDeviceId();             //String IMEI, 仅仅只是手机的唯一标识
        final String simSerial = "" + tm.getSimSerialNumber();       //String SIM卡的序列号
        final String androidId = ""
                + android.provider.Settings.Secure.getString(
                ctx.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);  //ANDROID_ID设备首次启动时，系统会随机生成一个64位的数字，并把这个数字以16进制字符串的形式保存下来，这个16进制的字符串就是ANDROID_ID即设备唯一标识符


        // The most significant 64 bits are the ANDROID_ID hash, sign-extended to long. The least
        // significant bits hold the IMEI hash in the high 32 and the SIM serial hash in the low
        // 32. The 0xffffffffL mask stops a negative SIM hash from overwriting the IMEI bits
        // through sign extension: a hash of -1 becomes 0x00000000FFFFFFFF before the OR.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) imei.hashCode() << 32) | (simSerial.hashCode() & 0xffffffffL));
        return deviceUuid.toString();             //设备唯一码
    }

    /**
     * 获取手机制造商
     */
    public static final String getMobileManufacturer() {
        String manufacturer = "";
        Process process = null;
        try {
            // Reads a system property through a getprop child process and uses only the first line
            // of its output.
            process = Runtime
                    .getRuntime()
                    .exec("getprop apps.customerservice.device");
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            manufacturer = in.readLine();
            // If the process prints nothing, readLine gives null and toUpperCase throws. The catch
            // absorbs that and leaves manufacturer null, so the Build.MANUFACTURER fallback below
            // applies.
            manufacturer = manufacturer.toUpperCase(); //手机制造商

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = Build.MANUFACTURER;
        }
        return manufacturer.toUpperCase();
    }

    /**
     * 获取运营商
     */
    public static String getCarrier(Context context) {
        TelephonyManager mgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The first five IMSI digits (country plus network code) select the carrier, and two
        // prefixes map to the same name. Any other prefix, or a null IMSI, returns null, so
        // callers must handle null.
        String imsi = mgr.getSubscriberId();

        if (imsi != null) {
            // IMSI号前面3位460是国家，紧接着后面2位00 中国移动，01中国联通，03中国电信。
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                return "中国移动";
            } else if (imsi.startsWith("46001")) {
                return "中国联通";
            } else if (imsi.startsWith("46003")) {
                return "中国电信";
            }
        }
        return null;
    }

    /**
     * 获取手机型号
     */
    public static final String getMobileModel() {

        return Build.MODEL;
    }


    /**
     * 获取操作系统名称
     */
    public static String getSystemName() {

        return Build.PRODUCT;
    }


    /**
     * 获取操作系统版本号
     */
    public static String getSystemVersionRelease() {

        return Build.VERSION.RELEASE;
    }

    /**
     * 获取手机品牌
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 网络状态: wifi, mobile 或 none
     */
    public static String buildNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing connectivity service, no active network, or a network that is not connected
        // all report none. Any connected type other than Wi-Fi reports mobile.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * 获取应用版本号
     */
    public static int getVersionCode(Context context) {
        try {
            // Returns 0 when the app's own package cannot be looked up.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
