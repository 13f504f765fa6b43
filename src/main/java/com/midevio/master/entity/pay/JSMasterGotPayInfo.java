/*
 * Bean filled from the master server's order reply with the order id, amount, ext, extra and
 * notify_url. Only orderId has a getter, so it is the only value other code can read back from
 * this object.
 */
package com.midevio.master.entity.pay;

/**
 * The order that the master server created.
 */
public class JSMasterGotPayInfo {
    private String orderId;
    private String amount;
    private String ext;
    private String extra;
    private String notify_url;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }
}
