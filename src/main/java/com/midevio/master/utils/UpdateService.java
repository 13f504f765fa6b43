/*
 * A started service that downloads an APK through the system DownloadManager and opens the package
 * installer when the download completes. onStartCommand reads the "url" extra and hands it to
 * initDownManager. That method names the file, enqueues the request into the public Downloads
 * directory and registers a completion receiver. The receiver launches the install intent for that
 * file name and stops the service, and onDestroy then unregisters the receiver.
 */
package com.midevio.master.utils;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Random;

public class UpdateService extends Service {

    DownloadManager manager;
    DownloadCompleteReceiver receiver;
    /**
     * Set by initDownManager and read by the receiver to locate the downloaded file.
     */
    String apkName;

    public UpdateService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void initDownManager(String url) {

        manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        // Any previous receiver is unregistered before a new one is created, so at most one is
        // registered at a time.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        receiver = new DownloadCompleteReceiver();

        //创建下载任务
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);  //允许移动网络和WiFi
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        }

        request.setVisibleInDownloadsUi(true);

        //获取下载文件的名字到本地

        apkName = new Random().nextInt(100) + "9377.apk";
        try {
            if (url.contains("php")) {
                for (String str : url.split("&")) {
                    if (str.contains("url")) {
                        apkName = str.split("/")[str.split("/").length - 1];
                    }
                }
            }else{
                apkName=url.split("/")[url.split("/").length - 1];
            }
        } catch (Exception e) {
            apkName=new Random().nextInt(100) + "9377.apk";
        }

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);

        //将下载请求加入下载队列，加入下载队列后会给该任务返回一个long型的id，通过该id可以取消任务，重启任务、获取下载的文件等等
        manager.enqueue(request);
        //注册广播接收者，监听下载状态
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // a sticky restart after the system killed the service
            return super.onStartCommand(intent, flags, startId);
        }

        Log.e("tag","下载链接："+intent.getStringExtra("url"));

        if (!TextUtils.isEmpty(intent.getStringExtra("url"))) {
            initDownManager(intent.getStringExtra("url"));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        super.onDestroy();
    }

    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //当广播接收者接收到消息后就会执行方法体
            String action = intent.getAction();
            // On the first completion broadcast, stopSelf ends the service, and onDestroy then
            // unregisters this receiver.
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);  //id唯一
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    installApkNew(manager.getUriForDownloadedFile(id));
                }

                //下载完成，停止服务
                stopSelf();
            }
        }

        //安装下载完成的apk文件
        protected void installApkNew(Uri uri) {

            // The file is located by apkName in the public Downloads directory, the same
            // destination given to setDestinationInExternalPublicDir. FLAG_ACTIVITY_NEW_TASK is
            // required because the activity is started from outside an activity context.
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            File apkFile = new File(path, apkName);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            try{
                startActivity(intent);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
