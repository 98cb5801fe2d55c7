/*
 * Every row is a TextView shaped by getEmptyItem (8dp vertical padding, centred, 18sp, single
 * line, textColor). getItem reuses that shape and adds the subclass's text, so real rows and empty
 * rows have the same height.
 */
package com.evtetix.lib.modularity.pcd_select.style1.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are centred text rows; subclasses give the texts.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;
    /**
     * Opaque grey by default. setTextColor only affects rows made after the call.
     */
    private int textColor = 0xff585858;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // The cast holds because getEmptyItem only returns TextViews.
        TextView tv = (TextView) getEmptyItem(convertView, parent);
        tv.setText(getItemText(index));
        return tv;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // A TextView convertView is reused. WheelView passes null, so each row it asks for is new.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 8dp converted to pixels; for example, density 3 gives 24 px.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(18);
        tv.setTextColor(textColor);
        tv.setSingleLine();
        // Clears the text so a reused view shows nothing as an empty row.
        tv.setText("");
        return tv;
    }

    // The items are fixed when the adapter is made, so there are no changes to observe.
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
