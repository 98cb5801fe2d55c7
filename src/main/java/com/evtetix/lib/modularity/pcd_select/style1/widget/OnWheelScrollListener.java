/*
 * Callback pair notified, with the wheel concerned, when scrolling starts and when it finishes.
 */
package com.evtetix.lib.modularity.pcd_select.style1.widget;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
