/*
 * Two-outcome listener for a quit request: quit on confirmation, cancel otherwise.
 */
package com.midevio.master.callback;

public interface JSMasterQuitCallBack {
    void quit();

    void cancel();
}
