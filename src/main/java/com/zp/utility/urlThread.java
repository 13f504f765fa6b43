package com.zp.utility;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sends one GET to the given URL and ignores the response body.
 */
public class urlThread implements Runnable{

    private String requestUrl;

    public void SetRequestUrl(String url)
    {
        requestUrl = url;
    }


    @Override
    public void run() {

        Log.e("ZP", "开始上传报错：" + requestUrl);

        if(requestUrl == null || requestUrl.isEmpty())
        {
            return;
        }


        try {
            URLConnection connection = new URL(requestUrl).openConnection();
            connection.connect();
            // Opening the input stream makes the request reach the server response. The stream
            // itself is never read, only closed with the connection.
            connection.getInputStream().close();
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
            Log.e("ZP", "完成上传报错");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ZP", "上传exception：" + e.toString());
        }
        finally {
            // The URL is cleared after one attempt, so a rerun without SetRequestUrl returns
            // early.
            requestUrl = null;
        }

    }
}
