/*
 * Raw HTTP listener: onResponse gets the body text, and onCancel is where failures arrive, as
 * JSMasterEnterDataTask shows.
 */
package com.midevio.master.callback;

public interface JSMasterHttpCallBack {
    void onResponse(String response);

    void onCancel();
}
