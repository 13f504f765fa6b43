/*
 * Bean filled from the float config reply. Every value, numbers included, is kept as a String, so
 * readers must parse limitAmount, limitRegister and payTime themselves.
 */
package com.midevio.master.entity;

/**
 * Float icon config from the server: open flag, highest package version, limits and icon.
 */
public class JSMasterGotFloatMsg {
    /**
     * Kept as the raw server text; nothing here turns it into a boolean.
     */
    private String open;
    private String version;
    // an empty ext8 sets no limits, which reads as 0
    private String limitAmount = "0";
    private String limitRegister = "0";
    private String payTime = "0";
    /**
     * iconUrl, open and version have no default and stay null until set.
     */
    private String iconUrl;

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLimitAmount() {
        return limitAmount;
    }

    public void setLimitAmount(String limitAmount) {
        this.limitAmount = limitAmount;
    }

    public String getLimitRegister() {
        return limitRegister;
    }

    public void setLimitRegister(String limitRegister) {
        this.limitRegister = limitRegister;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
