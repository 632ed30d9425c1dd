/*
 * Callback pair reporting when an overlay becomes visible or hidden.
 */
package com.tortetor.assistivetouch;

public interface OverlayCallback {
    public void onOverlayShown();
    public void onOverlayHidden();
}
