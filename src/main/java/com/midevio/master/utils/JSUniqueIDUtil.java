/*
 * Resolves a device identifier through layered fallbacks: the app preference "JSUNIQUEID" first,
 * then a hidden ".jsunique" file in the external storage root, and finally a server request. A
 * server-issued id is written to both the preference and the file, so it can still be read from
 * the file after app data is cleared, as long as the file remains and storage permission is
 * granted. The file and storage helpers below are shared by both getUniqueId overloads and can
 * also be called on their own.
 */
package com.midevio.master.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.midevio.master.callback.JSMasterCallBack;
import com.midevio.master.callback.JSMasterHttpCallBack;
import com.midevio.master.http.JSMasterAsyTask;
import com.midevio.master.http.JSMasterHttp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DESC: 获取设备的唯一ID,获取失败，本地产生一个
 */

public class JSUniqueIDUtil {

    /**
     * 向游戏服请求生成一个唯一的id
     */
    public static void getUniqueId(final Context context, final JSMasterCallBack<String> callBack){
        // The preference acts as a cache. The file is read only when the preference is empty, and
        // a value found in the file is copied back into the preference so later calls skip the
        // disk.
        String uniqueid= AppPreference.getInstance(context).getString("JSUNIQUEID","");

        if(TextUtils.isEmpty(uniqueid)){
            // Reading or writing the file needs WRITE_EXTERNAL_STORAGE already granted and storage
            // mounted. Otherwise the lookup falls through to the server without prompting the
            // user.
            if(verifyStoragePermissions(context)) {
                if(!TextUtils.isEmpty(getSDPath())){
                    uniqueid=readFile(getSDPath()+ File.separator+".jsunique");

                    if(!TextUtils.isEmpty(uniqueid)){
                        AppPreference.getInstance(context).putString("JSUNIQUEID",uniqueid);
                    }
                }
            }
        }

        Log.e("libMaster","uniqueid:"+uniqueid);

        if(TextUtils.isEmpty(uniqueid)){
            // The request is sent with an empty parameter map.
            HashMap<String,Object> parms=new HashMap<>();
            JSMasterAsyTask.newInstance().doPost(JSMasterHttp.URL_DEVICEID, parms, new JSMasterHttpCallBack() {
                @Override
                public void onResponse(String response) {
                    Log.e("tag", "responses---:" + response);
                    JSONObject jsonObject= null;
                    try {
                        jsonObject = new JSONObject(response);

                        // Only code "1" counts as success, yet every other path below still calls
                        // onSuccess, so callers never receive a failure from this method.
                        if(jsonObject.getString("code").equals("1")) {
                            Log.e("tag", "response:" + response);
                            AppPreference.getInstance(context).putString("JSUNIQUEID", jsonObject.getJSONObject("data").getString("unique_id"));

                            String sdcard=getSDPath();
                            if(verifyStoragePermissions(context)) {
                                if(!TextUtils.isEmpty(sdcard)){
                                    writeFile(sdcard+File.separator+".jsunique",jsonObject.getJSONObject("data").getString("unique_id"));
                                }
                            }

                            callBack.onSuccess(jsonObject.getJSONObject("data").getString("unique_id"));
                        }else{
                            // Fallback ids are a fixed prefix plus the current time in
                            // milliseconds. They are not stored anywhere, so the next call asks
                            // the server again and may return a different value.
                            callBack.onSuccess("93wgames_"+System.currentTimeMillis());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onSuccess("93wgames_"+System.currentTimeMillis());
                    }
                }

                @Override
                public void onCancel() {
                    Log.e("libMaster","request device id faile");
                    callBack.onSuccess("93wgames_"+System.currentTimeMillis());
                }
            });
        }else{
            callBack.onSuccess(uniqueid);
        }

    }

    /**
     * Runs the same preference-then-file lookup synchronously, but never contacts the server and
     * does not copy a file value into the preference. It returns "" when neither source has an id.
     */
    public static String getUniqueId(Context context){

        String uniqueid= AppPreference.getInstance(context).getString("JSUNIQUEID","");

        if(TextUtils.isEmpty(uniqueid)){
            if(verifyStoragePermissions(context)) {
                if(!TextUtils.isEmpty(getSDPath())){
                    uniqueid=readFile(getSDPath()+File.separator+".jsunique");
                }
            }
        }
        return uniqueid;
    }



    /**
     * 根据系统环境获取统一的安卓SD卡路径
     * @return
     */
    public static String getSDPath(){
        File sdDir = null;
        // Returns "" whenever external storage is not in the MEDIA_MOUNTED state, and callers
        // treat that as no file storage being available.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist){
            sdDir = Environment.getExternalStorageDirectory();//获取根目录
        }
        if(sdDir==null){
            return "";
        }else{
            try{
                return sdDir.toString();
            }catch (Exception e){
                return "";
            }

        }

    }

    /**
     * 写文件
     * @param filepath
     * @param content
     * @return
     */
    public  static boolean writeFile( String filepath, String content){
        File file = new File(filepath);
        File parent= new File(file.getParent());
        // Missing parent directories are created before the file itself.
        if (!parent.exists()) {
            parent.mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedOutputStream stream = null;
        try {
            // Existing content is replaced, because a FileOutputStream opened without append
            // truncates the file.
            stream= new BufferedOutputStream(new FileOutputStream(file));
            stream.write(content.getBytes("utf-8"));
            stream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Returns false only when opening or writing the stream fails. Failures in
            // createNewFile are printed but not reported.
            return false;
        }finally{
            if(stream!=null){
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * 读取文件
     * @param filepath
     * @return
     */
    public static String readFile(String filepath){
        File file = new File(filepath);
        // A missing path or a directory yields "", the same value as an empty file.
        if (!file.exists()||!file.isFile()) {
            return "";
        }
        BufferedInputStream bufferedReader = null;
        StringBuilder result = new StringBuilder("");
        try{
            bufferedReader=new BufferedInputStream(new FileInputStream(file));
            byte[] buf = new byte[1024];
            int len=0;
            while((len= bufferedReader.read(buf))>0){
                // Chunks of up to 1024 bytes are appended as they arrive. On a read error, the
                // text collected so far is returned.
                result.append(new String(buf,0,len));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            if(bufferedReader!=null){
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result.toString();
    }

    //检查是否已获得外部存储写权限
    public static boolean verifyStoragePermissions(Context context) {
        // Only checks the current grant and never asks the user for the permission.
        int permission = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

}
