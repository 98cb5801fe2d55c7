/*
 * Supplies rows for a list of system messages held in a shared list. getCount reports zero when
 * the list is null, and getView inflates the row layout only when no recycled view is given,
 * caching its child views in a ViewHolder kept as the view's tag. Each bind fills in the title,
 * content and send time from the SysMessageInfo at that position. A row tap passes that message
 * and its unread icon to the owning activity's readItem. setData only swaps the list reference, so
 * the caller must call notifyDataSetChanged before the list redraws.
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
import com.evtetix.duoya.entity.SysMessageInfo;
import com.evtetix.duoya.ui.activity.SystemMsgActivity;
import com.evtetix.lib.util.CommDateUtil;
import com.welnevan.lib.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;

public class SystemMsgListAdapter extends BaseAdapter {
    SystemMsgActivity activity;
    ArrayList<SysMessageInfo> data;

    public SystemMsgListAdapter(SystemMsgActivity activity, ArrayList<SysMessageInfo> datas) {
        this.activity = activity;
        this.data = datas;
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
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    public ArrayList<SysMessageInfo> getData() {
        return data;
    }

    public void setData(ArrayList<SysMessageInfo> data) {
        this.data = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false lets the row take layout params from the
            // list, while the list itself attaches the row.
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_system_msg_list_item, parent, false);
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);

        } else {
            // Every view inflated here gets its holder as a tag, so each row view looks up its
            // children by id only once.
            holder = (ViewHolder) convertView.getTag();
        }

        final SysMessageInfo entity = data.get(position);

        // 标题
        if (StringUtil.isNullOrNothing(entity.getSmiTitle())) {
            holder.title_tv.setText("无标题");
        } else {
            holder.title_tv.setText(entity.getSmiTitle());
        }

        // 内容
        if (StringUtil.isNullOrNothing(entity.getSmiContent())) {
            // Content is cleared explicitly because a recycled row would otherwise keep the
            // previous message's content.
            holder.content_tv.setText("");
        } else {
            holder.content_tv.setText(entity.getSmiContent());
        }

        Date endTime = entity.getSmiSendDate();
        if (endTime != null) {
            holder.time_tv.setText(CommDateUtil.getDateStr(endTime, "yyyy-MM-dd HH:mm:ss"));
        } else {
            holder.time_tv.setText("");
        }

        // holder is assigned in two branches and so isn't effectively final; this copy lets the
        // anonymous listener capture it.
        final ViewHolder clickHolder = holder;

        // A fresh listener on each bind keeps a recycled row pointing at its current message
        // rather than an earlier one.
        holder.root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.readItem(entity, clickHolder.unread_iv);
            }
        });

        return convertView;
    }

    class ViewHolder {
        RelativeLayout root_layout;
        TextView title_tv;
        TextView content_tv;
        TextView time_tv;
        ImageView unread_iv;

        public ViewHolder(View convertView) {
            root_layout = (RelativeLayout) convertView.findViewById(R.id.root_layout);

            title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            content_tv = (TextView) convertView.findViewById(R.id.content_tv);
            time_tv = (TextView) convertView.findViewById(R.id.time_tv);
            unread_iv = (ImageView) convertView.findViewById(R.id.unread_iv);
        }
    }
}
