/*
 * Lists story and music categories, each row showing a coloured category name, an icon and a
 * nested GridView of its subtypes built by StoryMainGridViewAdapter. getView reuses rows through a
 * ViewHolder kept in the view's tag, then sets the text, chooses the icon and rebuilds the grid
 * adapter from the item's subtype list. The item's whereFrom value is both compared against
 * ModeClasses constants to pick the icon and passed down to the grid adapter.
 */
package com.evtetix.duoya.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetix.duoya.R;
import com.evtetix.duoya.constant.ModeClasses;
import com.evtetix.duoya.entity.SysStoryType;
import com.evtetix.duoya.entity.SysStoryTypefls;
import com.welnevan.lib.util.StringUtil;

import java.util.ArrayList;

public class StoryClassForMusicAdapter extends BaseAdapter {

    private ArrayList<SysStoryTypefls> data;
    private Context mContext;

    public StoryClassForMusicAdapter(Context mContext, ArrayList<SysStoryTypefls> mList) {
        this.data = mList;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than throwing when no list is set.
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.story_class_for_music_adapter, null, false);
            holder.class_icon = (ImageView) convertView.findViewById(R.id.class_icon);
            holder.class_tv = (TextView) convertView.findViewById(R.id.class_tv);
            holder.gridView = (GridView) convertView.findViewById(R.id.listview_item_gridview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (data != null) {
            SysStoryTypefls item = data.get(position);
            if (item != null) {
                if (!StringUtil.isNullOrNothing(item.getClassName())) {
                    holder.class_tv.setText(item.getClassName());
                    // getClassNameColor is used as a colour resource id and resolved through the
                    // context's resources.
                    holder.class_tv.setTextColor(mContext.getResources().getColor(item.getClassNameColor()));
                }

                // A positive icon resource id is applied first; a matching whereFrom below then
                // overrides it, so the source-specific icon wins when both apply.
                if (item.getClassIcon() > 0) {
                    holder.class_icon.setImageResource(item.getClassIcon());
                }

                // whereFrom must be non-null because equals is called on it; a value matching none
                // of the five constants keeps whatever icon was set above.
                String where = item.getWhereFrom();
                if (where.equals(ModeClasses.ms_story)) {
                    holder.class_icon.setImageResource(R.mipmap.class_story_icon);
                } else if (where.equals(ModeClasses.ms_music)) {
                    holder.class_icon.setImageResource(R.mipmap.class_music_icon);
                } else if (where.equals(ModeClasses.sleep_music)) {
                    holder.class_icon.setImageResource(R.mipmap.class_music_icon_purple);
                } else if (where.equals(ModeClasses.bath_music)) {
                    holder.class_icon.setImageResource(R.mipmap.class_music_icon_blue);
                } else if (where.equals(ModeClasses.bath_story)) {
                    holder.class_icon.setImageResource(R.mipmap.class_story_icon_blue);
                }

                ArrayList<SysStoryType> gridViewList = item.getSubItem();
                // With an empty subtype list the grid's adapter is cleared.
                if (gridViewList != null && gridViewList.size() > 0) {
                    // A new grid adapter is built on every bind over this item's subtypes and is
                    // also given where.
                    StoryMainGridViewAdapter gridViewAdapter = new StoryMainGridViewAdapter(mContext, gridViewList, where);
                    holder.gridView.setAdapter(gridViewAdapter);
                } else {
                    holder.gridView.setAdapter(null);
                }
            }
        }

        return convertView;
    }

    /**
     * Holds the three child views looked up once when a row is inflated.
     */
    private class ViewHolder {
        ImageView class_icon; // 分类图标
        TextView class_tv; // 分类名称
        GridView gridView;
    }

    public void setData(ArrayList<SysStoryTypefls> data) {
        this.data = data;
    }
}
