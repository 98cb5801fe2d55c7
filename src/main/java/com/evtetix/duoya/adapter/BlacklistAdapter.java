/*
 * A list adapter that turns each SysUserInfo into one row. It keeps the list reference given to it
 * and reuses rows through a ViewHolder stored in the view's tag. Every bind sets all three fields,
 * so a recycled row never shows the previous user's data.
 */
package com.evtetix.duoya.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetix.duoya.R;
import com.evtetix.duoya.entity.SysUserInfo;
import com.squareup.picasso.Picasso;
import com.welnevan.lib.util.StringUtil;

import java.util.ArrayList;

/**
 * 黑名单: avatar, nickname and signature of each blocked user; BlackListActivity handles taps.
 */
public class BlacklistAdapter extends BaseAdapter {

    Activity activity;
    ArrayList<SysUserInfo> data;

    public BlacklistAdapter(Activity activity, ArrayList<SysUserInfo> data) {
        this.activity = activity;
        this.data = data;
    }

    /**
     * Only the reference is swapped. The caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setData(ArrayList<SysUserInfo> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list shows as empty. getItem and getView assume a non-null list whenever the
        // count is above 0.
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
        ViewHolder holder;
        // A new row is inflated only when there is nothing to recycle, and its views are looked up
        // once into the holder.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_blacklist_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SysUserInfo entity = data.get(position);
        // An empty avatar URL becomes null because Picasso rejects an empty path but accepts null
        // and then shows the placeholder.
        Picasso.with(activity).load(StringUtil.isNullOrNothing(entity.getSuiHead()) ? null : entity.getSuiHead())
                .placeholder(R.mipmap.user_avatar_def).error(R.mipmap.user_avatar_def).into(holder.icon_iv);
        // Users without a nickname get the default name.
        holder.tv_title.setText(StringUtil.isNullOrNothing(entity.getSuiNickname()) ? "朵鸭用户" : entity.getSuiNickname());
        // An empty signature is set explicitly so a recycled row loses the previous user's text.
        holder.tv_sub_title.setText(StringUtil.isNullOrNothing(entity.getSuiDescription()) ? "" : entity.getSuiDescription());
        return convertView;
    }

    /**
     * Keeps the row's three views so getView does not call findViewById on every bind.
     */
    class ViewHolder {
        ImageView icon_iv;
        TextView tv_title, tv_sub_title;

        ViewHolder(View convertView) {
            icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
            tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            tv_sub_title = (TextView) convertView.findViewById(R.id.tv_sub_title);
        }
    }
}
