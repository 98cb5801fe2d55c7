/*
 * Groups one row's state button and three text views for reuse.
 */
package com.evtetix.duoya.bluetooth;

import android.widget.ImageButton;
import android.widget.TextView;

public class ListViewHolder {
	public ImageButton imgState;
	public TextView sArtist;
	public TextView sName;
	public TextView sTime;
}
