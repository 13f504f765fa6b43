/*
 * Immutable error value passed to onFailed. Code and message are set only in the constructor, and
 * toString prints both, e.g. JSMasterErrorInfo{code=-1, msg=timeout}.
 */
package com.midevio.master.entity;

public class JSMasterErrorInfo {
    private int code;
    private String msg;

    public JSMasterErrorInfo(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "JSMasterErrorInfo{code=" + code + ", msg=" + msg + "}";
    }
}
