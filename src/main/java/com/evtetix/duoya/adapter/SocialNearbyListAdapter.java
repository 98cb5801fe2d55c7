/*
 * Fills rows of a nearby-people list from SysUserInfo records and sends row taps back to the
 * owning NearbyPeopleActivity. getView reuses a recycled row or inflates one, caching its children
 * in a ViewHolder kept as the tag. It then writes the avatar, nickname, description, distance,
 * baby-sex icon and follow icon for the current user. Each bind attaches three click listeners,
 * and each one calls an activity method with the bound user. setData replaces the list, and the
 * caller must notify the adapter for the list to redraw.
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
import com.evtetix.duoya.user.view.NearbyPeopleActivity;
import com.welnevan.lib.map.location.LocationUtil;
import com.welnevan.lib.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SocialNearbyListAdapter extends BaseAdapter {
    /**
     * Typed as the concrete activity because the row listeners call its doChat, doAttention and
     * itemEvent methods.
     */
    NearbyPeopleActivity activity;
    ArrayList<SysUserInfo> data;

    public SocialNearbyListAdapter(NearbyPeopleActivity context, ArrayList<SysUserInfo> leftData) {
        this.activity = context;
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
        return position;
    }

    public ArrayList<SysUserInfo> getData() {
        return data;
    }

    public void setData(ArrayList<SysUserInfo> data) {
        // Does not redraw; the caller must call notifyDataSetChanged.
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_social_nearby_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the anonymous listeners below can capture it; since the listeners are replaced
        // on every bind, a recycled row always acts on its current user.
        final SysUserInfo user = data.get(position);

        //显示数据
        try {
            // Empty head values become null because Picasso rejects an empty path but shows the
            // placeholder for null; load errors are swallowed so binding continues.
            Picasso.with(activity.getApplicationContext())
                    .load(StringUtil.isNullOrNothing(user.getSuiHead()) ? null : user.getSuiHead())
                    .placeholder(R.mipmap.user_avatar_def)
                    .error(R.mipmap.user_avatar_def)
                    .into(holder.icon_iv);
        } catch (Exception e) {
        }

        if (!StringUtil.isNullOrNothing(user.getSuiNickname())) holder.name_tv.setText(user.getSuiNickname());
        else holder.name_tv.setText("朵鸭用户");

        if (!StringUtil.isNullOrNothing(user.getSuiDescription())) holder.name_sub_tv.setText(user.getSuiDescription());
        else holder.name_sub_tv.setText("");
        // Distance text comes from extend2. Longer than three characters, such as "1500", it goes
        // through LocationUtil.getDistanceKmStrByStr and gets "km" appended; three or fewer, such
        // as "850", it shows as "850m"; empty shows "隐身".
        String locLong = user.getSuiExtend2();
        if (!StringUtil.isNullOrNothing(locLong)) {
            if (locLong.length() > 3) {
                locLong = LocationUtil.getDistanceKmStrByStr(locLong);
                holder.loc_tv.setText(locLong + "km");
            } else {
                holder.loc_tv.setText(locLong + "m");
            }
        } else holder.loc_tv.setText("隐身");

        // A null sex hides the icon with INVISIBLE, which keeps its space in the layout. 0 picks
        // the male icon and any other value the female one, and both set VISIBLE again because a
        // recycled row may have been hidden.
        if (user.getSuiBabySex() == null) holder.sex_iv.setVisibility(View.INVISIBLE);
        else {
            if (user.getSuiBabySex() == 0) {
                holder.sex_iv.setImageResource(R.mipmap.nearby_sex_male);
                holder.sex_iv.setVisibility(View.VISIBLE);
            } else {
                holder.sex_iv.setImageResource(R.mipmap.nearby_sex_female);
                holder.sex_iv.setVisibility(View.VISIBLE);
            }
        }

        // Only the exact string "1" lights the follow icon; the else branch resets it so a
        // recycled row does not keep a lit icon.
        if (!StringUtil.isNullOrNothing(user.getSuiExtend3()) && "1".equals(user.getSuiExtend3())) {
            // logo点亮
            holder.iv_2.setImageResource(R.mipmap.nearby_attention_on);
        } else {
            holder.iv_2.setImageResource(R.mipmap.nearby_attention_un);
        }

        // 事件
        holder.iv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.doChat(user);
            }
        });
        holder.iv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds because this listener is only set on iv_2, and the clicked view
                // is handed over together with the user.
                ImageView imageView = (ImageView) v;
                activity.doAttention(user, imageView);
            }
        });
        holder.root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.itemEvent(user);
            }
        });

        return convertView;
    }

    class ViewHolder {
        RelativeLayout root_layout;
        TextView name_tv;
        TextView name_sub_tv;
        TextView loc_tv;
        ImageView icon_iv;
        ImageView sex_iv;
        ImageView iv_1;
        ImageView iv_2;

        public ViewHolder(View convertView) {
            root_layout = (RelativeLayout) convertView.findViewById(R.id.root_layout);
            name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            name_sub_tv = (TextView) convertView.findViewById(R.id.name_sub_tv);
            loc_tv = (TextView) convertView.findViewById(R.id.loc_tv);
            icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
            sex_iv = (ImageView) convertView.findViewById(R.id.sex_iv);
            iv_1 = (ImageView) convertView.findViewById(R.id.iv_1);
            iv_2 = (ImageView) convertView.findViewById(R.id.iv_2);
        }
    }
}
