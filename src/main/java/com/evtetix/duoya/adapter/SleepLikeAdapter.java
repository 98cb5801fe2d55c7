/*
 * Binds a list of story entries to rows that show an icon, name, author field,
 * play/favourite/download counts and a collapsible action panel. getView recycles rows through a
 * ViewHolder kept in the view tag, and on every bind re-attaches the click listeners so they refer
 * to the item now shown in that row. The field currPosition holds the position whose panel is
 * open, or -1 for none; the more button changes it and calls notifyDataSetChanged so the rebind
 * shows the panel on that row alone. The three panel actions pass the item to static methods on
 * MainActivity and call CToastUtil.showShort.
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
import com.evtetix.duoya.music_story.v.SleepMainListActivity;
import com.evtetix.lib.util.CommStringUtil;
import com.evtetix.lib.util.LogUtil;
import com.welnevan.lib.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SleepLikeAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, read string resources and supply the application context that Picasso
     * is given.
     */
    SleepMainListActivity activity;
    /**
     * The live list the rows are built from; getView reads it by position and the like handler
     * writes into its entries.
     */
    ArrayList<SysStoryInfo> data;
    //当前显示更多的位置
    public int currPosition = -1;
    /**
     * Tracks what the last click on a more button did: true after opening a panel, false after
     * closing one; getView decides visibility from currPosition only.
     */
    public boolean isShowMore = false;

    public SleepLikeAdapter(SleepMainListActivity activity, ArrayList<SysStoryInfo> data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown; getItem and getView index the list
        // directly, so they need it non-null and the position in range.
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
     * Returns the live list rather than a copy, so edits made through it appear in the rows after
     * the next notifyDataSetChanged.
     */
    public ArrayList<SysStoryInfo> getData() {
        return data;
    }

    /**
     * Replaces the backing list without notifying, so the caller must call notifyDataSetChanged
     * for the rows to redraw; currPosition is kept, so an open panel stays at the same position in
     * the new list.
     */
    public void setData(ArrayList<SysStoryInfo> data) {
        this.data = data;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Final so that the click listeners created below can capture this row's item.
        final SysStoryInfo item = data.get(position);

        // A view is inflated only when the ListView has none to recycle; otherwise the holder
        // saved in the tag returns the child views without new findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.adapter_bath_music_like_list_item, parent, false); // 导入布局
            holder = new ViewHolder(convertView); // 初始化内部对象
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An empty icon path is passed as null, which makes Picasso show the default-avatar
        // placeholder instead of loading; a failed load also ends on the default avatar, and
        // binding into the recycled ImageView replaces any earlier request for that view.
        Picasso.with(activity.getApplicationContext()).load(StringUtil.isNullOrNothing(item.getSsiIcon()) ? null : item.getSsiIcon()).placeholder(R.mipmap.user_avatar_def).error(R.mipmap.user_avatar_def).into(holder.icon_iv);// 显示故事图标

        if (!StringUtil.isNullOrNothing(item.getSsiName())) { // 显示故事名称
            holder.name_tv.setText(item.getSsiName());
        } else {
            holder.name_tv.setText(this.activity.getResources().getString(R.string.unknown));
        }
        // The ssiUser field goes into class_tv, with the unknown string resource as its fallback.
        if (!StringUtil.isNullOrNothing(item.getSsiUser())) {
            holder.class_tv.setText(item.getSsiUser());
        } else {
            holder.class_tv.setText(this.activity.getResources().getString(R.string.unknown));
        }

        // Each count is shown in its string form; for example, a play count of 12 is shown as
        // "12".
        if (!StringUtil.isNullOrNothing(item.getSsiPlayNum() + "")) {            // 播放次数
            holder.play_times_tv.setText(item.getSsiPlayNum() + "");
        } else {
            holder.play_times_tv.setText("0");
        }

        if (!StringUtil.isNullOrNothing(item.getSsiFavoritesNum() + "")) {            // 喜欢度
            holder.play_like_tv.setText(item.getSsiFavoritesNum() + "");
        } else {
            holder.play_like_tv.setText("0");
        }

        if (!StringUtil.isNullOrNothing(item.getSsiDownloadNum() + "")) {            // 下载度
            holder.play_download_tv.setText(item.getSsiDownloadNum() + "");
        } else {
            holder.play_download_tv.setText("0");
        }

        if (!StringUtil.isNullOrNothing(item.getSsiDownloadNum() + "")) {            // 下载度
            holder.play_download_tv.setText(item.getSsiDownloadNum() + "");
        } else {
            holder.play_download_tv.setText("0");
        }

        // The like icon is set in both branches on every bind, so a recycled row never keeps the
        // purple icon of the story it showed before; "1" in extend5 marks a liked story.
        if (!CommStringUtil.isNullOrNothing(item.getSsiExtend5()) && "1".equals(item.getSsiExtend5())) {
            holder.story_1_iv.setImageResource(R.mipmap.playlist_more_commend_purple);
        } else {
            holder.story_1_iv.setImageResource(R.mipmap.playlist_more_commend);
        }

        // The panel is looked up on the row view at each bind rather than held in the holder, and
        // it is final so the more button's listener can toggle it directly.
        final LinearLayout story_info_layout = (LinearLayout) convertView.findViewById(R.id.story_info_layout);
        // Only the row whose position equals currPosition shows its panel; while currPosition is
        // -1, every bound row hides it.
        if (this.currPosition == position) {
            story_info_layout.setVisibility(View.VISIBLE);
        } else {
            story_info_layout.setVisibility(View.GONE);
        }

        holder.more_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the more button on the open row hides its panel in place and resets
                // currPosition to -1 without refreshing the list.
                if (currPosition == position) {
                    story_info_layout.setVisibility(View.GONE);
                    currPosition = -1;
                    isShowMore = false;
                } else {
                    currPosition = -1;
                    notifyDataSetChanged();
                    currPosition = position;
                    story_info_layout.setVisibility(View.VISIBLE);
                    isShowMore = true;
                    //刷新
                    notifyDataSetChanged();
                }

            }
        });

        // A final copy of the holder lets the panel listeners change this row's icons.
        final ViewHolder clickHolder = holder;
        holder.story_0_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download icon turns purple at once, before the item is passed to
                // MainActivity.downloadStoryStart.
                clickHolder.story_0_iv.setImageResource(R.mipmap.playlist_more_download_purple);
                LogUtil.CToastUtil.showShort("已开始下载");
                MainActivity.downloadStoryStart(item);
            }
        });

        holder.story_1_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is set to purple on every tap, whether or not the story was already
                // liked.
                clickHolder.story_1_iv.setImageResource(R.mipmap.playlist_more_commend_purple);
                // The like request goes out whenever extend5 is not "1"; a null or empty value
                // counts as not liked, matching the icon shown on bind.
                if (!"1".equals(item.getSsiExtend5())) {
                    // Writing "1" into the list entry makes later binds draw the purple icon and
                    // makes later taps on this row take the already-liked branch instead of
                    // calling likeTheStory again.
                    data.get(position).setSsiExtend5("1");
                    LogUtil.CToastUtil.showShort("点赞成功");
                    MainActivity.likeTheStory(item);
                } else {
                    LogUtil.CToastUtil.showShort("已点赞");
                }
            }
        });

        holder.story_2_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add request is sent whenever extend4 is not "1"; the toast is the same
                // either way.
                if (!"1".equals(item.getSsiExtend4())) {
                    LogUtil.CToastUtil.showShort("添加成功");
                    MainActivity.addIntoMyStory(item);
                } else {
                    LogUtil.CToastUtil.showShort("添加成功");
                }
            }
        });


        return convertView;
    }

    /**
     * Holds a row's child views, looked up once when the row is inflated and reused each time that
     * view is recycled.
     */
    class ViewHolder {

        ImageView icon_iv;
        TextView name_tv;
        TextView class_tv;
        TextView play_times_tv;
        TextView play_like_tv;
        TextView play_download_tv;

        ImageView more_iv;//竖着的三个点的样式
        /**
         * Panel actions in order: layout 0 downloads, layout 1 likes and layout 2 adds the story;
         * each pairs a clickable layout with an icon and a label.
         */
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
            icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
            name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            class_tv = (TextView) convertView.findViewById(R.id.class_tv);
            play_times_tv = (TextView) convertView.findViewById(R.id.play_times_tv);
            play_like_tv = (TextView) convertView.findViewById(R.id.play_like_tv);
            play_download_tv = (TextView) convertView.findViewById(R.id.play_download_tv);

            more_iv = (ImageView) convertView.findViewById(R.id.more_iv);
            story_0_layout = (LinearLayout) convertView.findViewById(R.id.story_0_layout);
            story_0_iv = (ImageView) convertView.findViewById(R.id.story_0_iv);
            story_0_tv = (TextView) convertView.findViewById(R.id.story_0_tv);
            story_1_layout = (LinearLayout) convertView.findViewById(R.id.story_1_layout);
            story_1_iv = (ImageView) convertView.findViewById(R.id.story_1_iv);
            story_1_tv = (TextView) convertView.findViewById(R.id.story_1_tv);
            story_2_layout = (LinearLayout) convertView.findViewById(R.id.story_2_layout);
            story_2_iv = (ImageView) convertView.findViewById(R.id.story_2_iv);
            story_2_tv = (TextView) convertView.findViewById(R.id.story_2_tv);

            // The more button's icon is set once per inflated row, because getView never changes
            // it.
            more_iv.setImageResource(R.mipmap.playlist_more_purple);
        }
    }
}
