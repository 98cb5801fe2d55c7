/*
 * Binds related-to-me entries, each with an avatar, a nickname, content and a time, to list rows
 * for TabSocialInfoMainActivity. getView recycles rows through a ViewHolder built from the row
 * view and kept in its tag, then fills the views from the entry at that position. bottom_view is
 * shown on the last row only, and exceptions from avatar loading and date formatting are caught so
 * the rest of the row still binds.
 */
package com.evtetix.duoya.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetix.duoya.R;
import com.evtetix.duoya.entity.RelatedToMeDto;
import com.evtetix.duoya.ui.tabs.TabSocialInfoMainActivity;
import com.evtetix.lib.util.CommDateUtil;
import com.welnevan.lib.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SocialAboutMeListAdapter extends BaseAdapter {

    /**
     * Context for inflating rows and for Picasso loads.
     */
    TabSocialInfoMainActivity activity;
    ArrayList<RelatedToMeDto> data;

    public SocialAboutMeListAdapter(TabSocialInfoMainActivity activity, ArrayList<RelatedToMeDto> data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView index it directly and need it non-null
        // with the position in range.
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

    /**
     * Returns the live list rather than a copy.
     */
    public ArrayList<RelatedToMeDto> getData() {
        return data;
    }

    /**
     * Replaces the list without notifying; the caller must call notifyDataSetChanged to redraw.
     */
    public void setData(ArrayList<RelatedToMeDto> data) {
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated only when nothing can be recycled; the ViewHolder constructor
        // looks up its child views once.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.adapter_social_aboutme_list_item, parent, false); // 导入布局
            holder = new ViewHolder(convertView); // 初始化内部对象
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final RelatedToMeDto entity = data.get(position);

        // A null entry skips all binding, and the view is returned as inflated or recycled.
        if (entity != null) {

            if (data != null && data.size() > 0) {
                // Only the last position shows bottom_view; with 5 entries, only row 4 shows it,
                // and a recycled view that was last hides it again when it is bound to another
                // row.
                if (position == data.size() - 1) {
                    holder.bottom_view.setVisibility(View.VISIBLE);
                } else {
                    holder.bottom_view.setVisibility(View.GONE);
                }
            }

            // An empty path loads nothing and shows the default avatar; exceptions from the image
            // load are swallowed, so the row still binds its text fields.
            try {
                Picasso.with(activity).load(StringUtil.isNullOrNothing(entity.getSuiHead()) ? null : entity.getSuiHead()).placeholder(R.mipmap.user_avatar_def).error(R.mipmap.user_avatar_def).into(holder.icon_iv);
            } catch (Exception e) {
            }
            // A missing nickname or content falls back to 无.
            if (!StringUtil.isNullOrNothing(entity.getNickName())) { // 显示用户昵称
                holder.tv_name.setText(entity.getNickName());
            } else {
                holder.tv_name.setText("无");
            }
            if (!StringUtil.isNullOrNothing(entity.getContent())) { // 显示内容
                holder.tv_content.setText(entity.getContent());
            } else {
                holder.tv_content.setText("无");
            }
            // The date is formatted as "MM-dd HH:mm", without a year; a null date or a formatting
            // exception leaves the time text empty.
            if (entity.getScsDate() != null) { // 显示日期
                try {
                    String dateStr = CommDateUtil.getDateStr(entity.getScsDate(), "MM-dd HH:mm");
                    holder.tv_time.setText(dateStr);
                } catch (Exception e) {
                    holder.tv_time.setText("");
                }
            } else {
                holder.tv_time.setText("");
            }

        }
        return convertView;
    }

    /**
     * Holds one row's child views, looked up once in the constructor from the inflated row.
     */
    class ViewHolder {

        RelativeLayout root_layout;
        View top_view;
        View bottom_view;
        ImageView icon_iv;
        TextView tv_name;
        TextView tv_time;
        TextView tv_content;


        public ViewHolder(View convertView) {
            root_layout = (RelativeLayout) convertView.findViewById(R.id.root_layout);
            top_view = convertView.findViewById(R.id.top_view);
            bottom_view = convertView.findViewById(R.id.bottom_view);
            icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        }
    }
}
