/*
 * Binds a list of downloaded stories to rows that show an icon, name, user and three counts, each
 * row with a collapsible panel of actions. getView inflates or reuses a row, fills it from the
 * SysStoryInfo at that position, and wires click handlers. Those handlers move the open panel
 * between rows through currMorePosition, which every bind reads, and pass likes and adds to static
 * MainActivity methods. Only one position is stored, so at most one panel is open at a time.
 * Callers that replace the list with setData or reset state with init must refresh the list
 * themselves.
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
import com.evtetix.duoya.entity.SysStoryInfo;
import com.evtetix.lib.util.LogUtil;
import com.welnevan.lib.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StoryDownloadedListAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<SysStoryInfo> data;

    /**
     * Position of the row whose action panel is open, or -1 when none is open; getView compares
     * every row against it.
     */
    public int currMorePosition = -1;//默认不显示更多
    /**
     * Set together with currMorePosition by the more button; it is not read inside this adapter.
     */
    public boolean isShowMore = false;

    public StoryDownloadedListAdapter(Context context, ArrayList<SysStoryInfo> data) {
        this.mContext = context;
        this.data = data;
    }

    /**
     * Closes any open panel by resetting both fields; it does not redraw, so rows already on
     * screen keep their panel until the next notifyDataSetChanged.
     */
    public void init(){
        currMorePosition = -1;//默认不显示更多
        isShowMore = false;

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

    /**
     * Swaps the backing list without notifying observers; the caller must call
     * notifyDataSetChanged for the list to redraw.
     */
    public void setData(ArrayList<SysStoryInfo> data) {
        this.data = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The item is captured as final so that the click listeners below act on the story bound
        // to this row at bind time.
        final SysStoryInfo item = data.get(position);
        final ViewHolder holder;
        // A null convertView means no recycled row is available, so one is inflated and its views
        // are cached in a ViewHolder tag; otherwise the cached holder is reused, so findViewById
        // runs once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_download_story_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An empty icon becomes null, which makes Picasso skip the request and show the default
        // avatar; into() also replaces any load still pending on a recycled ImageView.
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
        // The count is turned into text by concatenation before the emptiness check; "0" is shown
        // only when StringUtil rejects that text.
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
        // Visibility is set on every bind because a recycled row keeps whatever its previous
        // position left; with currMorePosition 3, only the row for position 3 is VISIBLE and every
        // other row is GONE.
        if(currMorePosition == position){
            story_info_layout.setVisibility(View.VISIBLE);
        }else{
            story_info_layout.setVisibility(View.GONE);
        }

        //显示详细信息
        holder.more_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tapping the button of the row that is already open hides its panel in place and
                // clears the state without a full refresh.
                if(currMorePosition == position){//点击-原先已显示[更多]
                    //将[更多]隐藏
                    story_info_layout.setVisibility(View.GONE);
                    currMorePosition = -1;
                    isShowMore = false;
                }else{
                    // Opening a different row leaves currMorePosition equal to this position when
                    // the rows are rebound, so only this row matches and the row that was open
                    // before collapses.
                    currMorePosition = -1;
                    notifyDataSetChanged();//刷新先已显示的[更多]

                    currMorePosition = position;
                    story_info_layout.setVisibility(View.VISIBLE);
                    isShowMore = true;

                    //刷新当前position-的[更多]
                    notifyDataSetChanged();

                }
            }
        });

        //更多-下载
        holder.story_0_iv.setImageResource(R.mipmap.playlist_more_download_pink);
        // Stories in this list are already downloaded, so this action only confirms that with a
        // toast.
        holder.story_0_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                LogUtil.CToastUtil.showShort("已下载");

            }
        });

        //更多-点赞
        holder.story_1_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The pink like icon is shown on every tap, whether or not the story was already
                // liked.
                holder.story_1_iv.setImageResource(R.mipmap.playlist_more_commend_pink);

                // A "1" extend5 is treated as already liked; other values, empty included, send a
                // like and set the flag to "1" so it is not sent again.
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
                // Both branches show the same toast; addIntoMyStory is called whenever extend4 is
                // not "1".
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
     * Caches a row's child views; it is built once per inflated row and stored as that row's tag.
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

        LinearLayout story_1_layout;
        ImageView    story_1_iv;

        LinearLayout story_2_layout;

        public ViewHolder(View view) {
            this.icon_iv = (ImageView) view.findViewById(R.id.icon_iv);
            this.name_tv = (TextView) view.findViewById(R.id.name_tv);
            this.class_tv = (TextView) view.findViewById(R.id.class_tv);
            this.play_times_tv = (TextView) view.findViewById(R.id.play_times_tv);
            this.play_like_tv = (TextView) view.findViewById(R.id.play_like_tv);
            this.play_download_tv = (TextView) view.findViewById(R.id.play_download_tv);
            this.more_iv = (ImageView) view.findViewById(R.id.more_iv);
            // The more icon does not vary in this list, so it is set once here rather than on
            // every bind.
            this.more_iv.setImageResource(R.mipmap.playlist_more_pink);

              this.story_0_layout = (LinearLayout) view.findViewById(R.id.story_0_layout);
              this.story_0_iv = (ImageView) view.findViewById(R.id.story_0_iv);

            this.story_1_layout = (LinearLayout) view.findViewById(R.id.story_1_layout);
            this.story_1_iv = (ImageView) view.findViewById(R.id.story_1_iv);

            this.story_2_layout = (LinearLayout) view.findViewById(R.id.story_2_layout);

        }
    }

}
