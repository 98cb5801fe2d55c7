/*
 * Shows a user's voice replies in a single-layout list, each row with the default avatar, a title
 * taken from the resource name, a date and a duration. Rows are recycled through a ViewHolder kept
 * in the view's tag, and the data field is read by reference on every bind.
 */
package com.evtetix.duoya.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetix.duoya.R;
import com.evtetix.duoya.comm.media.voiceplayer.Utils;
import com.evtetix.duoya.entity.SysSubjectReply;
import com.evtetix.lib.util.CommDateUtil;
import com.welnevan.lib.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SocialUserVoiceListAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<SysSubjectReply> data;

    public SocialUserVoiceListAdapter(Context mContext, ArrayList<SysSubjectReply> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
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

    public ArrayList<SysSubjectReply> getData() {
        return data;
    }

    public void setData(ArrayList<SysSubjectReply> data) {
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_social_user_voice_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SysSubjectReply entity = data.get(position);

        // Only the last row shows bottom_view and every other row hides it, which also resets a
        // recycled view that used to be last.
        if (data != null && data.size() > 0) {
            if (position == data.size() - 1) {
                holder.bottom_view.setVisibility(View.VISIBLE);
            } else {
                holder.bottom_view.setVisibility(View.GONE);
            }
        }

        try {
            // The icon is always the default avatar resource, never an address from the reply.
            Picasso.with(mContext)
                    .load(R.mipmap.user_avatar_def)
                    .placeholder(R.mipmap.user_avatar_def)
                    .error(R.mipmap.user_avatar_def)
                    .into(holder.icon_iv);
        } catch (Exception e) {

        }

        if (!StringUtil.isNullOrNothing(entity.getScsResourceName())) {
            // ".mp3" is removed for the title, so "lullaby.mp3" shows "lullaby"; replace removes
            // every occurrence, not only a trailing one. A missing name shows the fallback text.
            holder.title_tv.setText(entity.getScsResourceName().replace(".mp3", ""));
        } else {
            holder.title_tv.setText("未知");
        }

        if (entity.getScsDate() != null) {
            try {
                // Formatted as year-month-day with no time part; a null date or a formatting error
                // leaves the field empty.
                String dateStr = CommDateUtil.getDateStr(entity.getScsDate(), "yyyy-MM-dd");
                holder.tv_time.setText(dateStr);
            } catch (Exception e) {
                holder.tv_time.setText("");
            }
        } else {
            holder.tv_time.setText("");
        }

        // The resource time is multiplied by 1000 before Utils.showTime formats it, e.g. 90
        // becomes 90000; any exception on the way shows 00:00.
        if (!StringUtil.isNullOrNothing(entity.getSsrResourceTime() + "")) {
            try {
                int t = entity.getSsrResourceTime() * 1000;
                String longStr = Utils.showTime(t);
                holder.tv_long.setText(longStr);
            } catch (Exception e) {
                holder.tv_long.setText("00:00");
            }
        } else {
            holder.tv_long.setText("00:00");
        }

        return convertView;
    }

    class ViewHolder {
        View top_view, bottom_view;
        TextView title_tv, tv_time, tv_long;
        ImageView icon_iv;

        /**
         * Binds the six child views once per inflated row so later binds skip the lookups.
         */
        public ViewHolder(View convertView) {
            top_view = convertView.findViewById(R.id.top_view);
            bottom_view = convertView.findViewById(R.id.bottom_view);
            title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            tv_long = (TextView) convertView.findViewById(R.id.tv_long);
            icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
        }
    }
}
