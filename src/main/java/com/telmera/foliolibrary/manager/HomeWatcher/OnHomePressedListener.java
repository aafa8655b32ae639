/*
 * Callback contract for a short press and a long press of Home.
 */
package com.telmera.foliolibrary.manager.HomeWatcher;

public interface OnHomePressedListener {
    public void onHomePressed();
    public void onHomeLongPressed();
}
