/*
 * Runs one HTTP request per instance on an AsyncTask. doPost or doGET stores the callback and
 * calls execute, doInBackground tries the request up to three times and returns the body text, and
 * onPostExecute or onCancelled hands the outcome to the callback on the main thread. The execute
 * arguments carry the request shape: index 0 is the URL, index 1 the parameter map, and a third
 * element switches from POST to GET. A null result and a cancel both reach the callback as
 * onCancel.
 */
package com.midevio.master.http;

import android.os.AsyncTask;
import android.util.Log;

import com.midevio.master.callback.JSMasterHttpCallBack;
import com.midevio.master.utils.AppPreference;
import com.midevio.master.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSMasterAsyTask extends AsyncTask<Object, Void, String> {
    private static final String SERVLET_POST = "POST";
    private static final int TIME_OUT = 15000;

    /**
     * Counts attempts; since each task executes once, it starts from zero for every request.
     */
    private int retryCount = 0;
    private static final int MAX_RETRY_TIME = 3;
    private static final String TAG = "Network_Request";

    /**
     * 最大尺寸
     */
    private static final int BUFFER_SIZE = 1024 * 8;
    private JSMasterHttpCallBack callBack;

    /**
     * 设置Cookie
     *
     * @param httpConnection
     */
    private void setCookie(HttpURLConnection httpConnection) {
    }


    /**
     * 普通的post请求
     *
     * @param urlValue
     * @param params
     * @param httpCallBack
     */
    public void doPost(String urlValue, Map<String, Object> params,
                       JSMasterHttpCallBack httpCallBack) {
        // The callback is kept on the task so onPostExecute or onCancelled can reach it; a null
        // map becomes empty, so the body is an empty string.
        this.callBack = httpCallBack;
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        // Two elements keep params.length at 2, which selects POST in doInBackground.
        this.execute(urlValue, params);
    }

    public void doGET(String urlValue, Map<String, Object> params,
                      JSMasterHttpCallBack httpCallBack) {
        this.callBack = httpCallBack;
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        // The third argument only raises params.length to 3, which selects GET. The params map goes
        // into the URL's query.
        this.execute(urlValue, params, "GET");
    }

    @Override
    protected String doInBackground(Object... params) {
        String result = null;
        int iResp = 0;
        // Loops until a body is read, a 200 is seen, or three attempts have run: attempts are
        // numbered 0, 1 and 2, and retryCount reaching 3 ends the loop.
        while (result == null && iResp != 200 && retryCount < MAX_RETRY_TIME) {
            // Checked before each attempt, so cancel(true) between attempts stops further requests
            // and the outcome goes through onCancelled.
            if (this.isCancelled()) {
                return null;
            }
            HttpURLConnection httpConnection = null;
            try {

                // A new manager per attempt becomes the process-wide default handler, so the
                // connection opened below records its response cookies there, where
                // responseUpdateCookieHttpURL reads them.
                CookieManager cookieManager = new CookieManager();
                cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
                CookieHandler.setDefault(cookieManager);

                String urlValue = (String) params[0];
                // For GET a non-empty map is joined on as a query, with & if the URL already has
                // one: "/p?x=1" with {a=1} becomes "/p?x=1&a=1".
                if (params.length > 2 && !((Map<String, Object>) params[1]).isEmpty()) {
                    urlValue += (urlValue.contains("?") ? "&" : "?") + prepareParam((Map<String, Object>) params[1]);
                }
                URL url = new URL(urlValue);

                httpConnection = (HttpURLConnection) url
                        .openConnection();
                setCookie(httpConnection);

                httpConnection.setConnectTimeout(TIME_OUT);
                httpConnection.setReadTimeout(TIME_OUT);

                if (params.length <= 2) {
                    httpConnection.setDoOutput(true);// 使用 URL 连接进行输出
                    httpConnection.setUseCaches(false);// 忽略缓存
                    httpConnection.setRequestMethod(SERVLET_POST); // 设置URL请求方法
                    httpConnection.setInstanceFollowRedirects(true);
                    httpConnection.setRequestProperty("Charset", "UTF-8");
                    // The body is written after connect, form-encoded by prepareParam and sent as
                    // UTF-8 bytes.
                    httpConnection.connect();
                    String paramsBuffer = prepareParam((HashMap<String, Object>) params[1]);
                    Log.e(TAG, "第" + retryCount + "次请求");
                    Log.e(TAG, "请求URL：" + url);
                    Log.e(TAG, "请求参数：" + paramsBuffer);
                    DataOutputStream dos = new DataOutputStream(httpConnection.getOutputStream());
                    dos.write(paramsBuffer.getBytes("UTF-8"));

                    dos.flush();
                    dos.close();
                } else {
                    httpConnection.setUseCaches(false);// 忽略缓存
                    httpConnection.setRequestMethod("GET"); // 设置URL请求方法
                    httpConnection.setRequestProperty("Charset", "UTF-8");
                    httpConnection.connect();
                }

                // Only HTTP 200 counts as success; any other code leaves result null, and the loop
                // tries again if attempts remain.
                iResp = httpConnection.getResponseCode();
                if (iResp == HttpURLConnection.HTTP_OK) {
                    // Passes the URL without the appended query, so the login-verify prefix check
                    // sees the bare address.
                    responseUpdateCookieHttpURL(cookieManager.getCookieStore(), (String) params[0]);
                    byte[] resData = readStream(httpConnection.getInputStream());
                    result = new String(resData, "UTF-8");
                    Log.e(TAG, "请求成功，返回数据如下：" + result);
                } else {
                    LogUtil.e("请求失败:" + iResp);
                }
            } catch (ProtocolException e) {
                Log.e("libMaster", "JSMasterAsyTask-ProtocolException");
                result = null;
            } catch (IOException e) {
                Log.e("libMaster", "JSMasterAsyTask-IOException:" + e.toString());
            } catch (Exception e) {
                Log.e("libMaster", "JSMasterAsyTask-Exception" + e.toString());
                result = null;
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            }
            retryCount++;
        }


        return result;
    }

    /**
     * 更新Cookie
     *
     * @param listCookie
     * @param urlValue
     */
    private void responseUpdateCookieHttpURL(CookieStore cookieStore, String urlValue) {
        // Cookies are saved only for URLs starting with the login-verify address, as name=value
        // pairs each ending in ';', in the store's order: cookies a=1 and b=2 give "a=1;b=2;".
        // Other URLs leave the stored value untouched.
        StringBuffer buffer = null;
        List<HttpCookie> cookies = cookieStore.getCookies();

        if (urlValue.startsWith(JSMasterHttp.URL_LOGIN_VERIFY)) {

            buffer = new StringBuffer();
            for (HttpCookie cookie : cookies) {
                buffer.append(cookie.getName() + "=" + cookie.getValue() + ";");
            }
        }

        if (null != buffer) {
            AppPreference.instance().putString("login_verify", buffer.toString());
        }
    }


    /**
     * Joins entries as key=value with &, in the map's iteration order: {a=1, b=2} gives "a=1&b=2".
     * Values are URL-encoded as UTF-8, and a null value is written as "key=null". An empty map
     * gives an empty body.
     */
    private static String prepareParam(Map<String, Object> paramMap) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        if (paramMap.isEmpty()) {
            return "";
        }

        for (String key : paramMap.keySet()) {
            String value = URLEncoder.encode(String.valueOf(paramMap.get(key)), "UTF-8");
            if (sb.length() < 1) {
                sb.append(key).append("=").append(value);
            } else {
                sb.append("&").append(key).append("=").append(value);
            }
        }

        return sb.toString();
    }

    /**
     * 从输入流中读取数据
     *
     * @param inStream
     * @return
     * @throws IOException
     */
    private static byte[] readStream(InputStream inStream) throws IOException {
        // Reads in 1024-byte chunks until end of stream, then closes the input stream and returns
        // all the bytes.
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }

        byte[] data = outStream.toByteArray();
        inStream.close();
        outStream.close();
        return data;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Skipped when no callback is set or the task was cancelled; a null result, meaning no
        // attempt produced a body, is reported as onCancel.
        if (null != callBack && !this.isCancelled()) {
            LogUtil.i("Execute：" + result);
            if (null != result) {
                callBack.onResponse(result);
            } else {
                callBack.onCancel();
            }
            // Cleared after use, as onCancelled also does, so this task reports to the callback
            // once.
            callBack = null;
        }
    }

    @Override
    protected void onCancelled() {
        // Runs on the main thread after a cancel; the callback gets onCancel, the same as a failed
        // request.
        super.onCancelled();
        if (null != callBack) {
            Log.e("libMaster", "网络请求:onCancelled()");
            callBack.onCancel();
            callBack = null;
        }
    }

    public static JSMasterAsyTask newInstance() {
        return new JSMasterAsyTask();
    }

}
