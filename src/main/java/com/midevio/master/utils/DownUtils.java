/*
 * Downloads one file as three byte ranges fetched by MultiThread workers, resuming from positions
 * saved in AppPreference under thread0 to thread2. A coordinator thread reads the content length,
 * names the file after the URL, starts the workers, then polls their progress every second and
 * reports the byte count through onSuccess. When the count equals the length, it resets the saved
 * positions, stores the path under updataFile and reports that path through onSuccess. closeThread
 * reaches the workers and the coordinator through the static fields to stop them.
 */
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

    /**
     * Content length of the current download, shared by the range arithmetic below; it is -1 when
     * the server reports none.
     */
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

                    // update.apk is kept only when the URL contains no slash at all.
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
                    for (int index = 0; index < threads.length; index++) {
                        long saved = AppPreference.getInstance(activity).getLong("thread" + index, 0);
                        if (saved != 0) {
                            // Each saved value is an absolute file position, so subtracting the
                            // range start gives the bytes already done. With length 900, range 1
                            // starts at 300, so a saved 450 adds 150.
                            sum += (saved - (length / threads.length) * index);
                        }
                    }

                    // When saved progress already covers the length, no workers start and control
                    // goes straight to the completion step.
                    if (sum < length) {
                        // 计算每条线程应该下载的数据长度，得到分段下载时每个线程开始和结束位置
                        for (int index = 0; index < threads.length; index++) {
                            MultiThread rangeThread = null;

                            long saved = AppPreference.getInstance(activity).getLong("thread" + index, 0);
                            // The last range ends at length rather than at the next boundary minus
                            // one, so it takes the remainder of the integer division. For 1000
                            // bytes the ranges are 0-332, 333-665 and 666-1000.
                            if (index == threads.length - 1) {
                                if (saved == 0) {
                                    rangeThread = new MultiThread(activity, index, (length / threads.length) * index, length, urlpath, file.getAbsolutePath());
                                } else {
                                    rangeThread = new MultiThread(activity, index, saved, length, urlpath, file.getAbsolutePath());
                                }
                            } else {
                                if (saved == 0) {
                                    rangeThread = new MultiThread(activity, index, (length / threads.length) * index, (length / threads.length) * (index + 1) - 1, urlpath, file.getAbsolutePath());
                                } else {
                                    rangeThread = new MultiThread(activity, index, saved, (length / threads.length) * (index + 1) - 1, urlpath, file.getAbsolutePath());
                                }
                            }
                            rangeThread.start();
                            threads[index] = rangeThread;
                        }
                        // Published for closeThread; the polling loop below keeps reading the
                        // local array.
                        DownUtils.threads = threads.clone();

                        boolean flag = true;
                        while (flag && !thread.isInterrupted()) {
                            long downloaded = 0;
                            for (MultiThread mt : threads) {
                                downloaded += mt.getSum();
                            }
                            // The reported count combines the progress restored from preferences
                            // with each worker's getSum value.
                            downloaded += sum;
                            callback.onSuccess(downloaded + "");
                            // Polling stops only on an exact match with length. An interrupt from
                            // closeThread makes sleep throw InterruptedException, which ends run
                            // without the completion step.
                            if (downloaded == length) {
                                flag = false;
                            }
                            sleep(1000);

                        }
                    }
                    // After an interrupt this step is skipped, so the saved thread positions are
                    // not reset and updataFile is not written.
                    if (!thread.isInterrupted()) {
                        AppPreference.getInstance(activity).putString("updataFile", file.getAbsolutePath());
                        for (int index = 0; index < threads.length; index++) {
                            AppPreference.getInstance(activity).putLong("thread" + index, 0);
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

    /**
     * Does nothing while no workers have been published, for example while the coordinator is
     * still connecting or when every range was already complete.
     */
    public static void closeThread() {

        if (threads != null && threads.length > 0) {
            for (int i = 0; i < threads.length; i++) {
                threads[i].setFlag(false);
                threads[i].interrupt();
                threads[i] = null;
            }
            // Interrupting the coordinator makes its sleep throw or its loop condition fail, so it
            // never sends the completion callback.
            thread.interrupt();
            threads = null;
        }
    }

}
