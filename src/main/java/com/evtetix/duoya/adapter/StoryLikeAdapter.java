/*
 * Binds liked stories to rows with an icon, name, user, three counts and a collapsible action
 * panel, and colours the panel button by the list's type. getView reuses or inflates a row, fills
 * it from the SysStoryInfo at that position, and attaches handlers that start a download, send a
 * like or add the story through static MainActivity methods. currPosition holds the single open
 * panel and every bind reads it, so the more button refreshes the list to move the panel between
 * rows. The type passed at construction must be non-null, because getView calls equals on it.
 */
package com.evtetix.duoya.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.R;
import com.evtetix.duoya.constant.ModeClasses;
import com.evtetix.duoya.entity.SysStoryInfo;
import com.evtetix.lib.util.LogUtil;
import com.welnevan.lib.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StoryLikeAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<SysStoryInfo> data;

    /**
     * Position whose action panel is open, or -1 for none; a single int means at most one panel is
     * open.
     */
    public int currPosition = -1;//默认不显示更多
    /**
     * Set alongside currPosition by the more button; it is not read inside this adapter.
     */
    public boolean isShowMore = false;

    /**
     * Mode key from ModeClasses that picks the colour of the more icon in getView.
     */
    String type;

    public StoryLikeAdapter(Context context, ArrayList<SysStoryInfo> data, String type) {
        this.mContext = context;
        this.data = data;
        this.type = type;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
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

    public ArrayList<SysStoryInfo> getData() {
        return data;
    }

    public void setData(ArrayList<SysStoryInfo> data) {
        // Swaps the backing list without notifying observers; the caller must call
        // notifyDataSetChanged to redraw.
        this.data = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Captured as final so that the listeners below act on the story bound to this row when it
        // was bound.
        final SysStoryInfo item = data.get(position);
        final ViewHolder holder;
        // With no recycled row available, a row is inflated and its views are cached in a
        // ViewHolder tag; a recycled row reuses that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_bath_music_like_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An empty icon becomes null, so Picasso makes no request and shows the default avatar;
        // into() replaces any load still pending on a reused ImageView.
        Picasso.with(mContext).load(StringUtil.isNullOrNothing(item.getSsiIcon()) ? null : item.getSsiIcon()).placeholder(R.mipmap.user_avatar_def).error(R.mipmap.user_avatar_def).into(holder.icon_iv);

        if (!StringUtil.isNullOrNothing(item.getSsiName())) {
            holder.name_tv.setText(item.getSsiName());
        }else{
            holder.name_tv.setText(mContext.getResources().getString(R.string.unknown));
        }
        if (!StringUtil.isNullOrNothing(item.getSsiUser())) {
            holder.class_tv.setText(item.getSsiUser());
        }else{
            holder.class_tv.setText(mContext.getResources().getString(R.string.unknown));
        }
        // The count is concatenated into text before the emptiness check; "0" is the fallback when
        // StringUtil rejects that text.
        if(!StringUtil.isNullOrNothing(item.getSsiPlayNum()+"")){
            holder.play_times_tv.setText(item.getSsiPlayNum()+"");
        }else{
            holder.play_times_tv.setText("0");
        }
        if(!StringUtil.isNullOrNothing(item.getSsiFavoritesNum()+"")){
            holder.play_like_tv.setText(item.getSsiFavoritesNum()+"");
        }else{
            holder.play_like_tv.setText("0");
        }
        if(!StringUtil.isNullOrNothing(item.getSsiDownloadNum()+"")){
            holder.play_download_tv.setText(item.getSsiDownloadNum()+"");
        }else{
            holder.play_download_tv.setText("0");
        }

        //根据position来更新[更多]的显示
        final LinearLayout story_info_layout = (LinearLayout)convertView.findViewById(R.id.story_info_layout);
        // Visibility is reset on every bind because recycled rows keep their old state; with
        // currPosition 2, only position 2 shows its panel.
        if(currPosition == position){
            story_info_layout.setVisibility(View.VISIBLE);
        }else{
            story_info_layout.setVisibility(View.GONE);
        }

        //根据类型修改[更多]图标的颜色
        if(type.equals(ModeClasses.sleep_music)){
            holder.more_iv.setImageResource(R.mipmap.playlist_more_purple);
        }else if(type.equals(ModeClasses.ms_story_and_music)){
            holder.more_iv.setImageResource(R.mipmap.playlist_more_pink);
        }else if(type.equals(ModeClasses.bath_story_music)){
            holder.more_iv.setImageResource(R.mipmap.playlist_more);
        }

        //显示详细信息
        holder.more_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A tap on the row that is already open hides its panel directly and clears the
                // state without refreshing the list.
                if(currPosition == position){//点击-原先已显示[更多]
                    //将[更多]隐藏
                    story_info_layout.setVisibility(View.GONE);
                    currPosition = -1;
                    isShowMore = false;
                }else{
                    // Opening another row leaves currPosition at this position when rows are
                    // rebound, so this row shows its panel and the previously open row is hidden
                    // on its rebind.
                    currPosition = -1;
                    notifyDataSetChanged();//刷新先已显示的[更多]

                    currPosition = position;
                    story_info_layout.setVisibility(View.VISIBLE);
                    isShowMore = true;

                    //刷新当前position-的[更多]
                    notifyDataSetChanged();

                }
            }
        });

        //更多-下载
        holder.story_0_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Every tap recolours the download icon, toasts and hands the captured story to
                // MainActivity.downloadStoryStart.
                holder.story_0_iv.setImageResource(R.mipmap.playlist_more_download_pink);
                LogUtil.CToastUtil.showShort("已开始下载");
                MainActivity.downloadStoryStart(item);

            }
        });

        //更多-点赞
        holder.story_1_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The pink like icon is set on each tap, whether or not the story was already
                // liked.
                holder.story_1_iv.setImageResource(R.mipmap.playlist_more_commend_pink);

                // A "1" extend5 is read as already liked; otherwise the flag becomes "1" on the
                // shared list item before the like request, so a repeat tap only toasts.
                if ("1".equals(item.getSsiExtend5())) {
                    LogUtil.CToastUtil.showShort("已点赞");
                } else {
                    data.get(position).setSsiExtend5("1");
                    LogUtil.CToastUtil.showShort("点赞成功");
                    MainActivity.likeTheStory(item);//故事点赞
                }


            }
        });


        //更多-添加
        holder.story_2_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast is the same either way; the story is added whenever extend4 is not
                // "1".
                if ("1".equals(item.getSsiExtend4())) {
                    LogUtil.CToastUtil.showShort("添加成功");

                } else {
                    LogUtil.CToastUtil.showShort("添加成功");
                    MainActivity.addIntoMyStory(item);
                }

            }
        });


        return convertView;
    }//getView

    /**
     * Caches a row's child views; it is created once per inflated row and kept as the row's tag.
     */
    class ViewHolder {
        ImageView icon_iv;
        TextView  name_tv;
        TextView  class_tv;
        TextView  play_times_tv;
        TextView  play_like_tv;
        TextView  play_download_tv;
        ImageView more_iv;

        LinearLayout story_0_layout;
        ImageView    story_0_iv;
        TextView     story_0_tv;


        LinearLayout story_1_layout;
        ImageView    story_1_iv;
        TextView     story_1_tv;

        LinearLayout story_2_layout;
        ImageView    story_2_iv;
        TextView     story_2_tv;


        public ViewHolder(View view) {
            this.icon_iv = (ImageView) view.findViewById(R.id.icon_iv);
            this.name_tv = (TextView) view.findViewById(R.id.name_tv);
            this.class_tv = (TextView) view.findViewById(R.id.class_tv);
            this.play_times_tv = (TextView) view.findViewById(R.id.play_times_tv);
            this.play_like_tv = (TextView) view.findViewById(R.id.play_like_tv);
            this.play_download_tv = (TextView) view.findViewById(R.id.play_download_tv);
            this.more_iv = (ImageView) view.findViewById(R.id.more_iv);

            this.story_0_layout = (LinearLayout) view.findViewById(R.id.story_0_layout);
            this.story_0_iv = (ImageView) view.findViewById(R.id.story_0_iv);
            this.story_0_tv = (TextView) view.findViewById(R.id.story_0_tv);

            this.story_1_layout = (LinearLayout) view.findViewById(R.id.story_1_layout);
            this.story_1_iv = (ImageView) view.findViewById(R.id.story_1_iv);
            this.story_1_tv = (TextView) view.findViewById(R.id.story_1_tv);

            // story_2_layout
            this.story_2_layout = (LinearLayout) view.findViewById(R.id.story_2_layout);
            this.story_2_iv = (ImageView) view.findViewById(R.id.story_2_iv);
            this.story_2_tv = (TextView) view.findViewById(R.id.story_2_tv);

            // Default more icon; getView replaces it for the three known types.
            this.more_iv.setImageResource(R.mipmap.playlist_more_pink);

        }
    }

}
