/*
 * Holds a server reply's status and message as plain fields; both stay null until their setters
 * are called.
 */
package com.cs.csgamesdk.http.response;

/**
 * The CS servers' answer: status "1" is success, msg says why not.
 */
public class Response {
    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
