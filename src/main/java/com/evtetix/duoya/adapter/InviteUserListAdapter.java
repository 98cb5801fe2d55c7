/*
 * Binds invited users to rows with avatar, nickname, signature, invitation date, baby-sex icon and
 * follow state. Chat, follow and row taps call back into InviteMainActivity with the row's user.
 * Every shown field has an explicit fallback, so a recycled row never keeps the previous user's
 * values. Only the last row shows the bottom spacer view.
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
import com.evtetix.duoya.user.view.InviteMainActivity;
import com.welnevan.lib.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class InviteUserListAdapter extends BaseAdapter {
	InviteMainActivity activity;
	ArrayList<SysUserInfo> data;
	/**
	 * One formatter per adapter, giving year-month-day text for the invitation line.
	 */
	SimpleDateFormat sdf = null;

	public InviteUserListAdapter(InviteMainActivity activity, ArrayList<SysUserInfo> data) {
		this.activity = activity;
		this.data = data;

		sdf = new SimpleDateFormat("yyyy-MM-dd");
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows; getItem and getView index into it directly.
		return (data == null) ? 0 : data.size();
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
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_invite_user_list_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SysUserInfo entity = data.get(position);
		// A null entry skips all binding and listeners, and the view is returned as it is.
		if (entity != null) {

			// With 5 users only position 4 shows bottom_view; every other row hides it.
			if (data != null && data.size() > 0 && position == (data.size() - 1)) {// 最后一行
				holder.bottom_view.setVisibility(View.VISIBLE);
			} else {
				holder.bottom_view.setVisibility(View.GONE);
			}

			String headUrl = entity.getSuiHead();
			// Without a head URL the image is reset to the default avatar.
			if (!StringUtil.isNullOrNothing(headUrl)) {
				Picasso.with(activity).load(headUrl).placeholder(R.mipmap.user_avatar_def)
						.error(R.mipmap.user_avatar_def).into(holder.icon_iv);
			} else {
				// Cancelling stops a pending load for the view's previous user from landing after
				// the default avatar is set.
				Picasso.with(activity).cancelRequest(holder.icon_iv);
				holder.icon_iv.setImageResource(R.mipmap.user_avatar_def);
			}

			if (!StringUtil.isNullOrNothing(entity.getSuiNickname())) {
				holder.tv_title.setText(entity.getSuiNickname());
			} else {
				// Rows without a nickname show "朵鸭用户" as the name.
				holder.tv_title.setText("朵鸭用户");
			}

			if (!StringUtil.isNullOrNothing(entity.getSuiDescription())) {
				holder.tv_sub_title.setText(entity.getSuiDescription()); //个性签名
			} else {
				// An empty string clears the signature a recycled row may still show.
				holder.tv_sub_title.setText("");
			}

			if (entity.getSuiRegDate() != null) {
				// The registration date is shown as the invitation time.
				holder.tv_sub_time.setText("邀请时间：" + sdf.format(entity.getSuiRegDate())); //邀请时间
			} else {
				holder.tv_sub_time.setText("");
			}

			// 宝宝性别 0.男；1.女
			if (entity.getSuiBabySex() == null) {
				// INVISIBLE keeps the icon's space, so the row layout does not shift when sex is
				// unknown.
				holder.iv_sex.setVisibility(View.INVISIBLE);
			} else {
				// Only 0 gets the male icon; any other non-null value gets the female icon.
				if (entity.getSuiBabySex() == 0) {
					holder.iv_sex.setImageResource(R.mipmap.nearby_sex_male);
					holder.iv_sex.setVisibility(View.VISIBLE);
				} else {
					holder.iv_sex.setImageResource(R.mipmap.nearby_sex_female);
					holder.iv_sex.setVisibility(View.VISIBLE);
				}
			}

			// 状态0：未关注；1：已关注
			if (StringUtil.isNullOrNothing(entity.getSuiExtend3()) || !"1".equals(entity.getSuiExtend3())) {
				holder.iv_2.setImageResource(R.mipmap.nearby_attention_un);
			} else {
				holder.iv_2.setImageResource(R.mipmap.nearby_attention_on);
			}

			holder.iv_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.doChat(entity);
				}
			});

			holder.iv_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped ImageView itself is passed along with the user.
					ImageView iv = (ImageView) v;
					activity.doAttention(entity, iv);
				}
			});

			holder.root_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.itemEvent(entity);
				}
			});
		}

		return convertView;
	}

	/**
	 * Caches each row's child views. top_view is looked up here but not set by getView.
	 */
	class ViewHolder {
		RelativeLayout root_layout;
		View top_view;
		View bottom_view;
		ImageView icon_iv;
		ImageView iv_1; //chat
		ImageView iv_2; //attention

		TextView tv_title; //name
		ImageView iv_sex;

		TextView tv_sub_title; //个性签名
		TextView tv_sub_time; //时间

		public ViewHolder(View convertView) {

			this.root_layout = (RelativeLayout) convertView.findViewById(R.id.root_layout);
			this.top_view = convertView.findViewById(R.id.top_view);
			this.bottom_view = convertView.findViewById(R.id.bottom_view);
			this.icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
			this.iv_1 = (ImageView) convertView.findViewById(R.id.iv_1);
			this.iv_2 = (ImageView) convertView.findViewById(R.id.iv_2);

			this.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			this.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);

			this.tv_sub_title = (TextView) convertView.findViewById(R.id.tv_sub_title);
			this.tv_sub_time = (TextView) convertView.findViewById(R.id.tv_sub_time);
		}
	}
}
