package com.midevio.master.utils;

import android.app.Activity;
import android.os.Environment;

import com.midevio.master.callback.JSMasterDownCallback;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownUtils {

    private static int length;
    private static MultiThread[] threads;
    private static Thread thread;

    public static void MultiThreadDownload(final Activity activity,final String urlpath,final JSMasterDownCallback callback) {

        thread = new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(urlpath);
                    URLConnection conn = url.openConnection();
                    length = conn.getContentLength();
                    String filename = "update.apk";

                    int i = urlpath.lastIndexOf("/");
                    if (i != -1) {
                        filename = urlpath.substring(i + 1);
                    }

                    File dir = new File(Environment.getExternalStorageDirectory(), "csFile");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File file = new File(dir, filename);
                    if (!file.exists()) {
                        AppPreference.getInstance(activity).putBoolean("isFrist", false);
                        file.createNewFile();
                    }
                    // 创建多条线程共同下载; closeThread gets its own copy, so it can't empty this one
                    final MultiThread[] threads = new MultiThread[3];

                    // 已保存的各线程进度之和
                    long sum = 0;
                    for (int i1 = 0; i1 < threads.length; i1++) {
                        long thread = AppPreference.getInstance(activity).getLong("thread" + i1, Long.valueOf("0"));
                        if (thread != 0) {
                            sum += (thread - (length / threads.length) * i1);
                        }
                    }

                    if (sum < length) {
                        // 计算每条线程应该下载的数据长度，得到分段下载时每个线程开始和结束位置
                        for (int i1 = 0; i1 < threads.length; i1++) {
                            MultiThread thread1 = null;

                            long mm = AppPreference.getInstance(activity).getLong("thread" + i1, Long.valueOf("0"));
                            if (i1 == threads.length - 1) {
                                if (mm == 0) {
                                    thread1 = new MultiThread(activity, i1, (length / threads.length) * i1, length, urlpath, file.getAbsolutePath());
                                } else {
                                    thread1 = new MultiThread(activity, i1, mm, length, urlpath, file.getAbsolutePath());
                                }
                            } else {
                                if (mm == 0) {
                                    thread1 = new MultiThread(activity, i1, (length / threads.length) * i1, (length / threads.length) * (i1 + 1) - 1, urlpath, file.getAbsolutePath());
                                } else {
                                    thread1 = new MultiThread(activity, i1, mm, (length / threads.length) * (i1 + 1) - 1, urlpath, file.getAbsolutePath());
                                }
                            }
                            thread1.start();
                            threads[i1] = thread1;
                        }
                        DownUtils.threads = threads.clone();

                        boolean flag = true;
                        while (flag && !thread.isInterrupted()) {
                            long sum1 = 0;
                            for (MultiThread mt : threads) {
                                sum1 += mt.getSum();
                            }
                            sum1 += sum;
                            callback.onSuccess(sum1 + "");
                            if (sum1 == length) {
                                flag = false;
                            }
                            sleep(1000);

                        }
                    }
                    if (!thread.isInterrupted()) {
                        AppPreference.getInstance(activity).putString("updataFile", file.getAbsolutePath());
                        for (int i1 = 0; i1 < threads.length; i1++) {
                            AppPreference.getInstance(activity).putLong("thread" + i1, Long.valueOf("0"));
                        }
                        callback.onSuccess(file.getAbsolutePath());
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    callback.onFailed(e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailed(e.toString());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();

    }

    public static void closeThread() {

        if (threads != null && threads.length > 0) {
            for (int i = 0; i < threads.length; i++) {
                threads[i].setFlag(false);
                threads[i].interrupt();
                threads[i] = null;
            }
            thread.interrupt();
            threads = null;
        }
    }

}
