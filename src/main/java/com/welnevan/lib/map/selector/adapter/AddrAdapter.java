/*
 * Shows a list of place-name strings as padded text rows, recycling rows that the ListView passes
 * back.
 */
package com.welnevan.lib.map.selector.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One text row per place name.
 */
public class AddrAdapter extends BaseAdapter {

    private final List<String> list;
    private final Context context;

    public AddrAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list shows as empty rather than failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the raw string; getView uses it as the row text.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because every row this adapter makes is a bare TextView.
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(context);
            // 14 dp in pixels, truncated; for example density 2.0 gives 28 px on each side.
            int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad, pad, pad);
            tv.setTextSize(16);
        }
        // Only the text changes on reuse, so padding and size set at creation carry over.
        tv.setText(getItem(position));
        return tv;
    }
}
