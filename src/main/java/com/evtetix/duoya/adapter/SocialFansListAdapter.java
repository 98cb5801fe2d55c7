/*
 * Binds a list of user records to follow-list rows showing avatar, nickname, description, a sex
 * icon and an attention-state icon. Clicks go to the owning SocialFansListActivity: the chat icon
 * calls doChat, the attention icon calls doAttention with the clicked ImageView, and the whole row
 * calls itemEvent. The activity serves as both the inflation context and the click target. Rows
 * are recycled through a tagged ViewHolder, and listeners are reattached on every bind so each
 * click carries the entity of the row currently shown. setData only swaps the reference, so the
 * caller must notify the list.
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
import com.evtetix.duoya.entity.SysUserInfo;
import com.evtetix.duoya.ui.activity.SocialFansListActivity;
import com.welnevan.lib.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 粉丝列表
 */
public class SocialFansListAdapter extends BaseAdapter {

    /**
     * Acts as the inflation context, the image-loading context and the receiver of every row
     * action.
     */
    SocialFansListActivity activity;

    /**
     * Shared with the caller; a null list gives zero rows, but getItem and getView index it
     * directly.
     */
    ArrayList<SysUserInfo> data;

    public SocialFansListAdapter(SocialFansListActivity activity, ArrayList<SysUserInfo> data) {
        this.activity = activity;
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
        // The id is the position, so it does not follow a user when the list changes.
        return position;
    }

    public ArrayList<SysUserInfo> getData() {
        return data;
    }

    public void setData(ArrayList<SysUserInfo> data) {
        // Replaces the reference only; the caller must call notifyDataSetChanged.
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_social_friend_guanzhu_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The entity is declared final so the click listeners below can capture it.
        final SysUserInfo entity = data.get(position); // 保留当前项的键值

        // A null element skips all binding, so a recycled row keeps the content and listeners it
        // had before.
        if (entity != null) {

            // 底线
            if (data != null && data.size() > 0) {
                // Example: with 10 users only position 9 shows the bottom line, and every other
                // row hides it explicitly because it may have been the last row earlier.
                if (position == data.size() - 1) { // 最后一条
                    holder.bottom_view.setVisibility(View.VISIBLE);
                } else {
                    holder.bottom_view.setVisibility(View.GONE);
                }
            } else {
                holder.bottom_view.setVisibility(View.GONE);
            }

            // 头像
            try {
                // The application context is used for image loading. Errors and an empty address
                // fall back to the default avatar, and exceptions are ignored.
                Picasso.with(activity.getApplicationContext()).load(StringUtil.isNullOrNothing(entity.getSuiHead()) ? null : entity.getSuiHead()).placeholder(R.mipmap.user_avatar_def).error(R.mipmap.user_avatar_def).into(holder.iv_icon);
            } catch (Exception ex) {
            }
            // 标题
            if (!StringUtil.isNullOrNothing(entity.getSuiNickname())) {
                holder.tv_title.setText(entity.getSuiNickname());
            } else {
                // A missing nickname falls back to a fixed display name.
                holder.tv_title.setText("朵鸭用户");
            }

            // 内容
            if (!StringUtil.isNullOrNothing(entity.getSuiDescription())) {
                holder.tv_sub_title.setText(entity.getSuiDescription());
            } else {
                // The empty string clears a description left by a recycled row.
                holder.tv_sub_title.setText("");
            }

            // 性别
            if (entity.getSuiBabySex() == null) {
                // INVISIBLE rather than GONE keeps the icon's space, so the title line does not
                // shift between rows with and without a sex value.
                holder.iv_sex.setVisibility(View.INVISIBLE);

            } else if (entity.getSuiBabySex() == 0) {
                holder.iv_sex.setImageResource(R.mipmap.nearby_sex_male);
                holder.iv_sex.setVisibility(View.VISIBLE);

            } else {
                holder.iv_sex.setImageResource(R.mipmap.nearby_sex_female);
                holder.iv_sex.setVisibility(View.VISIBLE);
            }

            // 关注
            if (!StringUtil.isNullOrNothing(entity.getSuiExtend3()) && "1".equals(entity.getSuiExtend3())) {
                holder.iv_2.setImageResource(R.mipmap.nearby_attention_on);
            } else {
                holder.iv_2.setImageResource(R.mipmap.nearby_attention_un);
            }

            // 对话
            holder.iv_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.doChat(entity);
                }
            });

            // 关注
            holder.iv_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast holds because this listener is attached only to iv_2, an ImageView.
                    // Passing the view lets the activity change that icon after the follow state
                    // changes.
                    activity.doAttention(entity, (ImageView) view);
                }
            });

            // 条目事件
            holder.root_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap anywhere on the row outside the two icons goes to itemEvent with this
                    // row's user.
                    activity.itemEvent(entity);
                } // end of click
            });
        }

        return convertView;
    }

    /**
     * Holds the child views of one inflated row; the avatar field is bound to the icon_iv id.
     */
    class ViewHolder {
        RelativeLayout root_layout;

        View top_view, bottom_view;

        ImageView iv_icon;
        TextView tv_title;
        ImageView iv_sex;
        TextView tv_sub_title;

        ImageView iv_1, iv_2;

        public ViewHolder(View convertView) {
            root_layout = (RelativeLayout) convertView.findViewById(R.id.root_layout);

            top_view = convertView.findViewById(R.id.top_view);
            bottom_view = convertView.findViewById(R.id.bottom_view);

            iv_icon = (ImageView) convertView.findViewById(R.id.icon_iv);
            iv_1 = (ImageView) convertView.findViewById(R.id.iv_1);
            iv_2 = (ImageView) convertView.findViewById(R.id.iv_2);
            tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
            tv_sub_title = (TextView) convertView.findViewById(R.id.tv_sub_title);
        }
    }
}
