/*
 * Download listener whose onSuccess carries both progress and completion. The final file path is
 * therefore the last onSuccess call, and onFailed ends the download instead.
 */
package com.midevio.master.callback;

public interface JSMasterDownCallback {
    /**
     * Called with the bytes downloaded so far while the download runs, then once with the path of
     * the finished file.
     */
    void onSuccess(String result);

    /**
     * Called once, instead of the path, when the download can't start or the file can't be made.
     */
    void onFailed(String error);
}
