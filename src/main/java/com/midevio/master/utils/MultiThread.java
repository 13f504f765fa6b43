/*
 * Downloads one byte range of a URL into a shared local file, so several instances with disjoint
 * ranges can fill the same file in parallel. Each thread seeks to its start offset and writes what
 * it reads. After every chunk it stores its next absolute offset in preferences under "thread"
 * plus its id. Another thread can read progress through getSum, and can stop the download with
 * setFlag(false) or interrupt.
 */
package com.midevio.master.utils;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class MultiThread extends Thread {
    private int threadId;
    //线程开始的位置
    private long start;
    //线程结束的位置
    private long end;
    //文件地址
    private String urlPath;
    //文件保存路径filepath
    private String filePath;
    //线程已下载总和
    private volatile long sum = 0;
    //线程状态,置为false时停止下载
    private volatile boolean flag = true;

    private Activity activity;

    public MultiThread(Activity activity, int threadId, long start, long end, String urlPath, String filePath) {


        this.start = start;
        this.end = end;
        this.urlPath = urlPath;
        this.filePath = filePath;
        this.threadId = threadId;

        this.activity=activity;
    }

    @Override
    public void run() {

        //分段申请下载
        try {
            URL url = new URL(urlPath);
            //获得下载url连接
            URLConnection conn = url.openConnection();
            conn.setAllowUserInteraction(true);

            //请求本线程负责的字节范围
            conn.setRequestProperty("Range","bytes="+start+"-"+end);

            //获得数据流
            InputStream is = conn.getInputStream();
            //设置缓冲池
            byte[] buffer=new byte[1024*100];
            int len = 0;
            //保存的资源
            File file = new File(filePath);
            //获得写入文件
            RandomAccessFile raf = new RandomAccessFile(file,"rw");
            //在每个线程负责的位置入手
            raf.seek(start);

            len= is.read(buffer);
            //当长度等于-1终止
            while((flag&&len!=-1)&&!this.isInterrupted()){
                // The saved value is an absolute offset. With start 1000, after chunks of 300 and
                // 200 bytes the key holds 1500, the position of the next unwritten byte.
                sum +=len;
                raf.write(buffer,0,len);
                //存储当前的加上之前的保证是最新的
                AppPreference.getInstance(activity).putLong("thread"+threadId,start+sum);
                len=is.read(buffer);
            }

            raf.close();
            is.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public long getSum(){
        return this.sum;
    }

    public void setFlag(boolean flag){
        this.flag=flag;
    }
}
