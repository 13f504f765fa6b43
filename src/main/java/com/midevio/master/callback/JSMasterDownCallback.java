package com.midevio.master.callback;

public interface JSMasterDownCallback {
    /**
     * Called with the bytes downloaded so far while the download runs, then once with the path of
     * the finished file.
     */
    void onSuccess(String result);
}
