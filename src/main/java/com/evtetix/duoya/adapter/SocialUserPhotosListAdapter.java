/*
 * A list adapter that puts one image URL into each cell. Cells are recycled without a holder
 * because the layout's root is the image view itself.
 */
package com.evtetix.duoya.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evtetix.duoya.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid of picture thumbnails from image URLs; the host opens ImagePagerActivity on a tap.
 */
public class SocialUserPhotosListAdapter extends BaseAdapter {

    Activity activity;
    ArrayList<String> data;

    public SocialUserPhotosListAdapter(Activity activity, ArrayList<String> data) {
        this.activity = activity;
        this.data = data;
    }

    /**
     * Only the reference is swapped. The caller must call notifyDataSetChanged.
     */
    public void setData(ArrayList<String> data) {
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
            // The cast below requires the root of adapter_social_user_photos_item to be an
            // ImageView.
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_social_user_photos_item, parent, false);
        }
        // The avatar placeholder is shown while loading and on failure.
        Picasso.with(activity).load(data.get(position)).placeholder(R.mipmap.user_avatar_def).error(R.mipmap.user_avatar_def)
                .into((ImageView) convertView);
        return convertView;
    }
}
