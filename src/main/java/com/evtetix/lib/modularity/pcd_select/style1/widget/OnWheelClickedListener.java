package com.evtetix.lib.modularity.pcd_select.style1.widget;

/**
 * Wheel item click listener interface.
 */
public interface OnWheelClickedListener {

	/**
	 * Receives the index of the clicked item in the wheel's adapter.
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
