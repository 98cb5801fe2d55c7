/*
 * Backs a grid that shows one tile per ImageBean in the list, plus a trailing "+" tile. Each image
 * tile has a "×" button. The button tells DemoMainActivity the removed position, drops that entry
 * from the list and redraws the grid. Tile height follows DemoMainActivity.columnWidth.
 */
package com.welnevan.lib.img.selecter.show;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.welnevan.lib.img.selecter.DemoMainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the chosen images, each with a remove button, followed by one "+" tile for adding.
 */
public class ShowImageAdapter extends BaseAdapter {

    private final Context context;
    private List<ImageBean> list = new ArrayList<ImageBean>();

    public ShowImageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list object itself, so removals made by the "×" buttons also change that
     * list.
     */
    public ShowImageAdapter setList(List<ImageBean> list) {
        this.list = list;
        return this;
    }

    @Override
    public int getCount() {
        // The extra count is the "+" tile, so an empty list still shows one tile.
        return list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The "+" tile has no bean and returns null.
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Falls back to WRAP_CONTENT while columnWidth is zero or negative.
        int size = DemoMainActivity.columnWidth > 0 ? DemoMainActivity.columnWidth : ViewGroup.LayoutParams.WRAP_CONTENT;
        // A new tile is built on every call and convertView is ignored, so no recycled state
        // carries over between positions.
        FrameLayout tile = new FrameLayout(context);
        tile.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        tile.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        // The only position equal to list.size() is the last one, the "+" tile.
        if (position == list.size()) {
            // CENTER shows the add icon at its own size instead of cropping it like the photos.
            image.setScaleType(ImageView.ScaleType.CENTER);
            image.setImageResource(android.R.drawable.ic_input_add);
            return tile;
        }
        // The stored image URI is treated as a plain file path.
        Picasso.with(context).load(new File(list.get(position).getImageUri())).fit().centerCrop().into(image);
        TextView remove = new TextView(context);
        remove.setText("×");
        remove.setTextSize(20);
        remove.setTextColor(Color.WHITE);
        // Black at 0x80 alpha, about half transparent, keeps the white "×" readable over any
        // photo.
        remove.setBackgroundColor(0x80000000);
        remove.setPadding(12, 0, 12, 0);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is captured when the tile is bound. notifyDataSetChanged rebuilds every
                // tile, so the remaining buttons get their shifted positions.
                DemoMainActivity.remove(position);
                list.remove(position);
                notifyDataSetChanged();
            }
        });
        tile.addView(remove, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        return tile;
    }
}
