/*
 * Plain settings holder that the game fills before start. Both flags stay false, meaning portrait
 * and no permission request, until their setters are called.
 */
package com.midevio.master.entity;

/**
 * What the game tells the SDK at start: screen orientation and whether permissions are requested.
 */
public class JSMasterConfig {
    private boolean landscape;
    private boolean openAccredit;

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public boolean isOpenAccredit() {
        return openAccredit;
    }

    public void setOpenAccredit(boolean openAccredit) {
        this.openAccredit = openAccredit;
    }
}
