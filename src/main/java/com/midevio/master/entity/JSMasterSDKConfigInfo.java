/*
 * Result of ConfigUtil.loadConfig. The code stays 0 unless loading changes it. The map is created
 * empty with each object and then filled with the file's entries as String values.
 */
package com.midevio.master.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * The values read from assets/sdk.properties. errorCode is 0 when the file was read.
 */
public class JSMasterSDKConfigInfo {
    private int errorCode;
    private Map<String, Object> sdkConfigMap = new HashMap<String, Object>();

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public Map<String, Object> getSdkConfigMap() {
        return sdkConfigMap;
    }
}
