/*
 * A list adapter that fills each recycled tile with a cover picture and a play-count label. It
 * keeps no holder and looks the tile's views up again on every bind.
 */
package com.evtetix.duoya.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetix.duoya.R;
import com.evtetix.duoya.entity.VideoEntity;
import com.squareup.picasso.Picasso;
import com.welnevan.lib.util.StringUtil;

import java.util.ArrayList;

/**
 * Grid of video tiles: cover image and play count; UserVideoFragment plays the video on a tap.
 */
public class SocialUserVideoListAdapter extends BaseAdapter {

    Activity activity;
    ArrayList<VideoEntity> data;

    public SocialUserVideoListAdapter(Activity activity, ArrayList<VideoEntity> data) {
        this.activity = activity;
        this.data = data;
    }

    public void setData(ArrayList<VideoEntity> data) {
        // Only the reference is swapped. The caller must call notifyDataSetChanged.
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty grid.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_social_user_video_item, parent, false);
        }
        VideoEntity entity = data.get(position);
        // An empty cover URL becomes null because Picasso rejects an empty path but accepts null,
        // falling back to the placeholder.
        Picasso.with(activity).load(StringUtil.isNullOrNothing(entity.getVideoIcon()) ? null : entity.getVideoIcon()).placeholder(R.mipmap.user_avatar_def).error(R.mipmap.user_avatar_def)
                .into((ImageView) convertView.findViewById(R.id.icon_iv));
        ((TextView) convertView.findViewById(R.id.tv_num)).setText("播放 " + entity.getScsClickNum());
        return convertView;
    }
}
