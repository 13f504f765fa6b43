/*
 * Single-call listener told when the update check is finished.
 */
package com.midevio.master.callback;

public interface JSMasterUpdateCallback {
    /**
     * @param hasUpdate true when the update dialog was shown
     */
    void checkFinish(boolean hasUpdate);
}
