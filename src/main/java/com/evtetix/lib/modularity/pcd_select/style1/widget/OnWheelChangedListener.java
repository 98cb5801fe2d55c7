package com.evtetix.lib.modularity.pcd_select.style1.widget;

/**
 * Wheel changed listener interface.
 */
public interface OnWheelChangedListener {

	/**
	 * Called with the index before and after the change, so a listener can tell the direction and
	 * size of the move.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
