package com.midevio.master.api;

/**
 * Screen-capture listener that the game hands to setScreenCapturer.
 */
public interface JSScreenCapturer {
}
