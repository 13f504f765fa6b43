/*
 * Typed result callback: onSuccess receives the value, and onFailed receives a JSMasterErrorInfo
 * with a code and a message.
 */
package com.midevio.master.callback;

import com.midevio.master.entity.JSMasterErrorInfo;

public interface JSMasterCallBack<T> {
    void onSuccess(T result);

    void onFailed(JSMasterErrorInfo errorInfo);
}
