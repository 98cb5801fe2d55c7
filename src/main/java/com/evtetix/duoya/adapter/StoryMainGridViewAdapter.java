/*
 * Shows story categories as a grid of icons and, on a tap, opens the category list screen that
 * matches the grid's mode and the category's parent. getView binds one icon per SysStoryType and
 * attaches a click listener that builds an Intent carrying the category as a Serializable extra
 * under "entity". The type string given at construction chooses the target screen, and a
 * combination with no matching screen starts nothing.
 */
package com.evtetix.duoya.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evtetix.duoya.R;
import com.evtetix.duoya.constant.ModeClasses;
import com.evtetix.duoya.entity.SysStoryType;
import com.evtetix.duoya.music_story.v.StoryClassListMainActivity;
import com.evtetix.duoya.music_story.v.StoryMusicClassListMainActivity;
import com.evtetix.duoya.ui.activity.StoryClassForBathListMainActivity;
import com.evtetix.duoya.ui.activity.StoryMusicClassForBathListMainActivity;
import com.evtetix.duoya.ui.activity.StoryMusicClassForSleepListMainActivity;
import com.squareup.picasso.Picasso;
import com.welnevan.lib.util.StringUtil;

import java.util.ArrayList;

public class StoryMainGridViewAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<SysStoryType> mList;
	private String type;


	public StoryMainGridViewAdapter(Context context, ArrayList<SysStoryType> list, String type) {
		this.mContext = context;
		this.mList = list;
		this.type = type;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells.
		return mList == null ? 0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null rather than failing when no list was given.
		return mList == null ? null:mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			// Inflating without a parent means the grid does not apply the layout attributes on
			// the item layout's root.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.story_main_adapter_gridview_item, null, false);
			holder.gridview_item_iv = (ImageView)convertView.findViewById(R.id.gridview_item_iv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		if(mList != null){
			final SysStoryType item = mList.get(position);

			// An empty icon URL becomes null, so Picasso skips the request and shows the default
			// avatar.
			Picasso.with(mContext).load(StringUtil.isNullOrNothing(item.getSstIcon()) ? null : item.getSstIcon()).placeholder(R.mipmap.user_avatar_def).error(R.mipmap.user_avatar_def).into(holder.gridview_item_iv);

			holder.gridview_item_iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// For ms_story or ms_music, sstParent 1 opens StoryClassListMainActivity and 2
					// opens StoryMusicClassListMainActivity; a parent of 3, for example, sets
					// intent to null and nothing starts. sleep_music, bath_music and bath_story
					// each open one screen whatever the parent.
					if(type.equals(ModeClasses.ms_story) || type.equals(ModeClasses.ms_music)){
						if(item.getSstParent() == 1){
							intent.setClass(mContext, StoryClassListMainActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("entity", item);
							intent.putExtras(bundle);
							// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not
							// an Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}else if(item.getSstParent() == 2){
							intent.setClass(mContext, StoryMusicClassListMainActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("entity", item);
							intent.putExtras(bundle);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						else{
							intent = null;
						}
					}else if(type.equals(ModeClasses.sleep_music)){
						intent.setClass(mContext, StoryMusicClassForSleepListMainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("entity", item);
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}else if(type.equals(ModeClasses.bath_music)){
						intent.setClass(mContext, StoryMusicClassForBathListMainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("entity", item);
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}else if(type.equals(ModeClasses.bath_story)){
						intent.setClass(mContext, StoryClassForBathListMainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("entity", item);
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}else{
						intent = null;
					}
					// A null intent marks a type or parent with no target screen, and skipping it
					// means startActivity is only called with an Intent that has a target class.
					if(intent != null){
						mContext.startActivity(intent);//通过intent中的ClassName确定开启的Activity
					}
				}
			});
		}
		return convertView;
	}

	private class ViewHolder{
		ImageView gridview_item_iv;
	}

}
