/*
 * Binds a list of SysCommunitySubject posts to ListView rows: getCount reports the list size (0
 * when no list is set), and getView reuses a recycled row or inflates one, caching child views in
 * a ViewHolder kept as the view's tag. Each bind writes avatar, title, author, time and reply
 * count, and shows the bottom view only on the final row. setData swaps the backing list, and the
 * caller must notify the adapter for the list to redraw.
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
import com.evtetix.duoya.entity.SysCommunitySubject;
import com.evtetix.lib.util.CommDateUtil;
import com.welnevan.lib.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SocialMainListAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Shared by reference with the caller and with getData; may be null, in which case getCount
     * reports no rows.
     */
    ArrayList<SysCommunitySubject> data;

    public SocialMainListAdapter(Context context, ArrayList<SysCommunitySubject> leftData) {
        this.mContext = context;
        this.data = leftData;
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
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    public ArrayList<SysCommunitySubject> getData() {
        return data;
    }

    /**
     * Only replaces the reference; call notifyDataSetChanged afterwards or the list keeps showing
     * the old rows.
     */
    public void setData(ArrayList<SysCommunitySubject> data) {
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means nothing can be recycled, so the row is inflated and its child
        // lookups cached once; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_social_main_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches of the last-row check below matter because rows are recycled: with 5 items
        // only position 4 shows bottom_view, and a view that once held position 4 must be set back
        // to GONE when reused for position 2.
        final SysCommunitySubject entity = data.get(position);

        // 设置最后一个view
        if (data != null && (data.size() > 0) && (position == (data.size() - 1))) holder.bottom_view.setVisibility(View.VISIBLE);
        else holder.bottom_view.setVisibility(View.GONE);

        //显示数据
        try {
            // An empty head value becomes null because Picasso rejects an empty path but shows the
            // placeholder for null; any exception is swallowed so the rest of the row still binds.
            Picasso.with(mContext)
                    .load(StringUtil.isNullOrNothing(entity.getScsUserHead()) ? null : entity.getScsUserHead())
                    .placeholder(R.mipmap.user_avatar_def)
                    .error(R.mipmap.user_avatar_def)
                    .into(holder.icon_iv);
        } catch (Exception e) {
        }

        if (!StringUtil.isNullOrNothing(entity.getScsTitle())) {
            holder.title_tv.setText(entity.getScsTitle());
        } else {
            holder.title_tv.setText("无");
        }
        if (!StringUtil.isNullOrNothing(entity.getScsUserName())) {
            holder.name_tv.setText(entity.getScsUserName());
        } else {
            holder.name_tv.setText("");
        }
        // A null date and a formatting failure both show "-", so a recycled row never keeps the
        // previous item's time.
        if (entity.getScsDate() != null) {
            try {
                String time = CommDateUtil.getDateStr(entity.getScsDate(), "MM-dd HH:mm");

                holder.time_tv.setText(time);
            } catch (Exception e) {
                holder.time_tv.setText("-");
            }
        } else {
            holder.time_tv.setText("-");
        }

        if (!StringUtil.isNullOrNothing((entity.getScsReplyNum() + ""))) {
            holder.replay_tv.setText((entity.getScsReplyNum() + ""));
        } else {
            holder.replay_tv.setText("0");
        }

        holder.icon_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return convertView;
    }

    class ViewHolder {
        View top_view;
        View bottom_view;
        TextView title_tv;
        TextView name_tv;
        TextView time_tv;
        TextView replay_tv;
        ImageView icon_iv;

        public ViewHolder(View convertView) {

            top_view = convertView.findViewById(R.id.top_view);
            bottom_view = convertView.findViewById(R.id.bottom_view);

            title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            time_tv = (TextView) convertView.findViewById(R.id.time_tv);

            replay_tv = (TextView) convertView.findViewById(R.id.replay_tv);
            icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
        }
    }
}
