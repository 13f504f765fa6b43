/*
 * Result listener that passes a numeric code with the typed result, with onCancel as the only
 * other outcome.
 */
package com.midevio.master.callback;

public interface JSMasterTypeCallBack<T> {
    void onSuccess(int code, T result);

    void onCancel();
}
