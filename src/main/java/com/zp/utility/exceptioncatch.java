/*
 * Hooks into the process as the default uncaught-exception handler and keeps the previous handler
 * so it can chain to it. Init must run first: it records the Activity used to choose the log file
 * location and performs the swap. On a crash, numbered markers are appended to JavaError.txt and
 * the stack trace is turned into an encoded query. A urlThread on a new thread sends that query,
 * and the crashing thread sleeps requestTimeOut milliseconds before delegating. SetAccount may be
 * called at any time to change the uname sent with later reports.
 */
package com.zp.utility;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Process-wide crash hook. It appends progress markers to a text file, sends the stack trace as a
 * GET query over HTTPS, then passes the crash on to the handler that was installed before it.
 */
public class exceptioncatch implements Thread.UncaughtExceptionHandler {
    /**
     * Ends with "?" so the first parameter can be appended directly.
     */
    private final String ErrorUploadUrl = "https://error.upload.example/getError.php?";
    private Thread.UncaughtExceptionHandler defaultHandler;
    private  Activity activity;
    /**
     * Sent as uname until SetAccount replaces it.
     */
    private String account = "Login";
    /**
     * Used only as the sleep length in milliseconds, not as a connection timeout.
     */
    private int requestTimeOut = 5000;

    public void Init(Object act) {
        // A non-Activity argument throws ClassCastException before the handler is installed.
        activity = (Activity) act;
        // Read before the swap so the crash can be forwarded to whatever handled crashes earlier.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        Log.e("ZP", "启动异常捕获");
        SaveToSDCard("启动异常捕获");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("ZP", "捕捉到了异常");
        SaveToSDCard("捕捉到了异常");
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        SaveToSDCard("uncaughtException---------11111111111");



        // Writes the full trace, including causes, into the in-memory StringWriter.
        ex.printStackTrace(pw);
        pw.close();
        String error = sw.toString();

        UploadErrorToPHP(error);

        // give the upload thread time before handing over to the previous handler
        SystemClock.sleep(requestTimeOut);

        // Null when no handler existed before Init; the crash then stops here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void UploadErrorToPHP(String error)
    {
        SaveToSDCard("uncaughtException---------22222222222");

        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("(yyyy-MM-dd:HH:mm:ss)");
        // The report begins with a tag such as "[Java异常(yyyy-MM-dd:HH:mm:ss)]" followed by the
        // trace.
        error = "[Java异常" + simpleDateFormat.format(date) + "]" + error;

        StringBuffer sb;

        // The whole trace travels in the query string, so long traces produce long URLs.
        sb = new StringBuffer(ErrorUploadUrl  +"error="+ encode(error));
        sb.append("&uname=" + encode(this.account));
        sb.append("&filename=" + "JavaError");
        sb.append("&system=Java");

        SaveToSDCard("uncaughtException---------3333333333333");

        RequestHttp(sb.toString());
    }

    // URL-encodes a query parameter value
    private static String encode(String value)
    {
        try {
            // String.valueOf turns a null value into the text "null"; UTF-8 is a required charset,
            // so the fallback branch is not reached.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    private void SaveToSDCard(String str)
    {
        try {
            if(activity != null)
            {
                File filesDir = activity.getApplicationContext().getExternalFilesDir(null);
                Log.e("ZP","getFilesDir: " + filesDir);
            }

            File file = null;
            if(activity != null)
            {
                file = new File(activity.getApplicationContext().getExternalFilesDir(null) + "/JavaError.txt");
            }
            else
            {
                // Used when Init has not set an Activity.
                file = new File(Environment.getExternalStorageDirectory(), "JavaError.txt");
            }


            if (!file.exists())
            {
                file.createNewFile();
            }
            //文件不存在就创建新的文件

            //向手机SD卡写入数据用FileOutputStream, closed even when the write fails
            try (FileOutputStream fileOutputStream = new FileOutputStream(file, true)) {
                //将提供的str写入输出流
                fileOutputStream.write((str+"\n").getBytes("UTF-8"));
            }
        } catch (Exception e) {
            // Any I/O failure is only printed, so logging cannot interrupt the crash path.
            e.printStackTrace();
        }
    }

    private void RequestHttp(String str)
    {
        SaveToSDCard("uncaughtException---------4444444444");
        urlThread thread = new urlThread();
        thread.SetRequestUrl(str);
        // Runs on its own thread; the sleep in uncaughtException is what gives it time to finish.
        new Thread(thread).start();

    }

    public void SetAccount(String accountstr)
    {
        account = accountstr;
    }
}
