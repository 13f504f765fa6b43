/*
 * Collects query parameters and turns them into one form-encoded string. put stores or replaces a
 * pair, and getParamString walks the pairs in insertion order, URL-encoding only the values.
 */
package com.cs.csgamesdk.http.httplibrary;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters, in the order they were put.
 */
public class RequestParams {
    /**
     * A LinkedHashMap keeps first-put order; putting an existing key again replaces its value but
     * keeps its position.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    /**
     * key=value pairs joined by '&', values URL-encoded; a null value is sent empty.
     */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Keys are appended as given, without encoding, so for example put("a", "x y") yields
            // "a=x+y".
            sb.append(entry.getKey()).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
