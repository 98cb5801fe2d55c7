/*
 * Supplies wheel items as strings by index, plus the item count and a maximum length.
 */
package com.evtetix.lib.modularity.pcd_select.style1.widget;

/**
 * Numeric Wheel adapter.
 */
public interface WheelAdapter {

    String getItem(int index);

    int getItemsCount();

    int getMaximumLength();
}
