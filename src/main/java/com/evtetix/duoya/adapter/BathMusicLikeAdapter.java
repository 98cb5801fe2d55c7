/*
 * Binds a list of story records to rows that show an icon, name, user, and play, favorite and
 * download counts, plus a hidden action panel for download, like and add-to-my-story. At most one
 * row's panel is open at a time. currPosition holds that row's index, or -1 for none. getView
 * shows the panel only for that index, and the more button changes it and redraws the list. Each
 * action hands the row's story to a static method on MainActivity.
 */
package com.evtetix.duoya.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.R;
import com.evtetix.duoya.entity.SysStoryInfo;
import com.evtetix.duoya.ui.activity.BathMusicMainActivity;
import com.evtetix.lib.util.LogUtil;
import com.welnevan.lib.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BathMusicLikeAdapter extends BaseAdapter {
	BathMusicMainActivity activity;
	ArrayList<SysStoryInfo> data;
	
	public BathMusicLikeAdapter(BathMusicMainActivity activity, ArrayList<SysStoryInfo> data) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, but getItem and getView index into data directly and
		// assume it is non-null.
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

	public ArrayList<SysStoryInfo> getData() {
		return data;
	}

	public void setData(ArrayList<SysStoryInfo> data) {
		this.data = data;
	}

	/**
	 * Index of the one row whose action panel is expanded, or -1 when none is; getView compares
	 * every position against it.
	 */
	public int currPosition = -1;
	/**
	 * Set together with currPosition by the more button: true while a row is expanded, false after
	 * it is collapsed.
	 */
	public boolean isShowMore = false;
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// Declared final so the click listeners created below capture this row's story rather than
		// whatever row the recycled view shows later.
		final SysStoryInfo item = data.get(position);

		// The holder rides in the view's tag, so findViewById runs once per inflated row and
		// recycled rows reuse the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_bath_music_like_list_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An empty icon string becomes null, so Picasso makes no request and shows the default
		// avatar placeholder in its place.
		Picasso.with(activity.getApplicationContext())
		.load(StringUtil.isNullOrNothing(item.getSsiIcon()) ? null : item.getSsiIcon())
		.placeholder(R.mipmap.user_avatar_def)
		.error(R.mipmap.user_avatar_def)
		.into(holder.icon_iv);
		
		if (!StringUtil.isNullOrNothing(item.getSsiName())) {
			holder.name_tv.setText(item.getSsiName());
		} else {
			holder.name_tv.setText(activity.getResources().getString(R.string.unknown));
		}

		if (!StringUtil.isNullOrNothing(item.getSsiUser())) {
			holder.class_tv.setText(item.getSsiUser());
		} else {
			holder.class_tv.setText(activity.getResources().getString(R.string.unknown));
		}

		// Each count is concatenated with an empty string before the check and before setText, so
		// setText gets text and never treats the number as a resource id.
		if (!StringUtil.isNullOrNothing("" + item.getSsiPlayNum())) {
			holder.play_times_tv.setText("" + item.getSsiPlayNum());
		} else {
			holder.play_times_tv.setText("0");
		}

		if (!StringUtil.isNullOrNothing("" + item.getSsiFavoritesNum())) {
			holder.play_like_tv.setText("" + item.getSsiFavoritesNum());
		} else {
			holder.play_like_tv.setText("0");
		}

		if (!StringUtil.isNullOrNothing("" + item.getSsiDownloadNum())) {
			holder.play_download_tv.setText("" + item.getSsiDownloadNum());
		} else {
			holder.play_download_tv.setText("0");
		}
		
		// Visibility is set on every bind from currPosition; a recycled view would otherwise keep
		// the expanded or collapsed state of the row it last showed.
		final LinearLayout story_info_layout = (LinearLayout) convertView.findViewById(R.id.story_info_layout);
		if (currPosition == position) {
			story_info_layout.setVisibility(LinearLayout.VISIBLE);
		} else {
			story_info_layout.setVisibility(LinearLayout.GONE);
		}
		// The listener is replaced on each bind, so its captured position and panel always match
		// the row now on screen.
		holder.more_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the open row's button hides its panel directly and resets the index,
				// without redrawing the list.
				if (currPosition == position) {
					story_info_layout.setVisibility(LinearLayout.GONE);
					currPosition = -1;
					isShowMore = false;
					
				} else {
					// Tapping another row ends with currPosition set to that row. For example,
					// with row 2 open and row 5 tapped, the redraw shows a panel on row 5 only.
					currPosition = -1;
					notifyDataSetChanged();
					currPosition = position;
					story_info_layout.setVisibility(LinearLayout.VISIBLE);
					isShowMore = true;
					notifyDataSetChanged();
				}

			}
		});
		
		// A final copy so the action listeners can reach this holder's icons.
		final ViewHolder storyHolder = holder;

		holder.story_0_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { //点击下载
				// The download icon switches to its blue variant as soon as it is tapped, before
				// the download is started.
				storyHolder.story_0_iv.setImageResource(R.mipmap.playlist_more_download_blue);
				
				LogUtil.CToastUtil.showShort("已开始下载");
				// The download itself is started by MainActivity; this adapter only passes the
				// story.
				MainActivity.downloadStoryStart(item);
			}
		});

		holder.story_1_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { //点赞
				storyHolder.story_1_iv.setImageResource(R.mipmap.playlist_more_commend_blue);
				
				// Only "1" counts as already liked, so any other value, empty included, sends a
				// like; the flag is set to "1" first so later taps report it as done.
				if ("1".equals(item.getSsiExtend5())) {
					LogUtil.CToastUtil.showShort("已点赞");
				} else {
					// 标记为“已点赞”
					BathMusicLikeAdapter.this.data.get(position).setSsiExtend5("1");
					LogUtil.CToastUtil.showShort("点赞成功");
					
					MainActivity.likeTheStory(item);
				}
			}
		});
		holder.story_2_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { //添加到我的故事
				//状态-0：未添加； 1：已添加
				if ("1".equals(item.getSsiExtend4())) {
					LogUtil.CToastUtil.showShort("添加成功");
				} else {
					LogUtil.CToastUtil.showShort("添加成功");
					MainActivity.addIntoMyStory(item);
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches each row's child views. Groups 0, 1 and 2 are the download, like and add controls in
	 * the expandable panel.
	 */
	class ViewHolder {
		ImageView icon_iv;
		TextView name_tv;
		TextView class_tv;

		TextView play_times_tv;
		TextView play_like_tv;
		TextView play_download_tv;
		ImageView more_iv;

		LinearLayout story_0_layout;
		ImageView story_0_iv;
		TextView story_0_tv;

		LinearLayout story_1_layout;
		ImageView story_1_iv;
		TextView story_1_tv;
		LinearLayout story_2_layout;
		ImageView story_2_iv;
		TextView story_2_tv;

		public ViewHolder(View convertView) {
			this.icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
			this.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			this.class_tv = (TextView) convertView.findViewById(R.id.class_tv);

			this.play_times_tv = (TextView) convertView.findViewById(R.id.play_times_tv);
			this.play_like_tv = (TextView) convertView.findViewById(R.id.play_like_tv);
			this.play_download_tv = (TextView) convertView.findViewById(R.id.play_download_tv);

			this.more_iv = (ImageView) convertView.findViewById(R.id.more_iv);
			
			this.story_0_layout = (LinearLayout) convertView.findViewById(R.id.story_0_layout);
			this.story_0_iv = (ImageView) convertView.findViewById(R.id.story_0_iv);
			this.story_0_tv = (TextView) convertView.findViewById(R.id.story_0_tv);

			this.story_1_layout = (LinearLayout) convertView.findViewById(R.id.story_1_layout);
			this.story_1_iv = (ImageView) convertView.findViewById(R.id.story_1_iv);
			this.story_1_tv = (TextView) convertView.findViewById(R.id.story_1_tv);

			this.story_2_layout = (LinearLayout) convertView.findViewById(R.id.story_2_layout);
			this.story_2_iv = (ImageView) convertView.findViewById(R.id.story_2_iv);
			this.story_2_tv = (TextView) convertView.findViewById(R.id.story_2_tv);
		}
	}

}
