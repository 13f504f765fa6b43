/*
 * A single-method callback that PayDialog calls after its confirm button is tapped.
 */
package com.lib.jsmaster.utils;

public interface PayDialogCallBack {
    /**
     * The player confirmed the payment.
     */
    void onSure();
}
