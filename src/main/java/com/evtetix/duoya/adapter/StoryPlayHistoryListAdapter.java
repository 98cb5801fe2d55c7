/*
 * Shows SysStoryInfo records as rows with icon, name, user and play, like and download counts,
 * each row with a collapsible action row. Inflated rows are reused, and their child views come
 * from a ViewHolder stored in the view's tag. A single shared currPosition decides in getView
 * which row shows its actions, and the more icon's click handler changes it and requests a redraw.
 * The download, like and add actions pass the row's item to static MainActivity methods. The more
 * icon keeps the pink image the holder sets, as nothing here changes it.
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

public class StoryPlayHistoryListAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<SysStoryInfo> data;

    /**
     * Position of the expanded row, or -1 if none; every getView call checks its own position
     * against it, so only one row can be open.
     */
    public int currPosition = -1;

    /**
     * True after the more icon opens a row, false after it closes one; not consulted by getView.
     */
    public boolean isShowMore = false;

    public StoryPlayHistoryListAdapter(Context mContext, ArrayList<SysStoryInfo> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows; getItem and getView call data.get directly and so need a
        // non-null list.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are not tied to an item once the list order changes.
        return position;
    }

    public ArrayList<SysStoryInfo> getData() {
        return data;
    }

    /**
     * Replaces only the list reference; currPosition stays as it was and the rows update after
     * notifyDataSetChanged.
     */
    public void setData(ArrayList<SysStoryInfo> data) {
        this.data = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A reused row may show another item's values, so each visible field is set again for this
        // position.
        final SysStoryInfo item = data.get(position);
        ViewHolder holder;
        View view = null;
        // Inflation happens only without a recycled view; the ViewHolder saved as tag is fetched
        // on reuse instead of repeating the lookups.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_bath_music_like_list_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // A blank icon becomes null since Picasso throws on an empty path; a null path or a load
        // error leaves the default avatar.
        Picasso.with(mContext).load(StringUtil.isNullOrNothing(item.getSsiIcon()) ? null : item.getSsiIcon())
                .placeholder(R.mipmap.user_avatar_def)
                .error(R.mipmap.user_avatar_def)
                .into(holder.icon_iv);

        if (!StringUtil.isNullOrNothing(item.getSsiName())) {
            holder.name_tv.setText(item.getSsiName());
        } else {
            holder.name_tv.setText(mContext.getResources().getString(R.string.unknown));
        }
        if (!StringUtil.isNullOrNothing(item.getSsiUser())) {
            holder.class_tv.setText(item.getSsiUser());
        } else {
            holder.class_tv.setText(mContext.getResources().getString(R.string.unknown));
        }
        // Appending "" turns the count into text, e.g. 7 into "7"; the "0" fallback is used only
        // if isNullOrNothing rejects that text.
        if (!StringUtil.isNullOrNothing(item.getSsiPlayNum() + "")) {
            holder.play_times_tv.setText(item.getSsiPlayNum() + "");
        } else {
            holder.play_times_tv.setText("0");
        }
        if (!StringUtil.isNullOrNothing(item.getSsiFavoritesNum() + "")) {
            holder.play_like_tv.setText(item.getSsiFavoritesNum() + "");
        } else {
            holder.play_like_tv.setText("0");
        }
        if (!StringUtil.isNullOrNothing(item.getSsiDownloadNum() + "")) {
            holder.play_download_tv.setText(item.getSsiDownloadNum() + "");
        } else {
            holder.play_download_tv.setText("0");
        }

        // Fetched from the row on each call and captured by the listener below, so a click opens
        // or closes this row's own action layout.
        final LinearLayout story_info_layout = (LinearLayout) view.findViewById(R.id.story_info_layout);
        // Example: if currPosition is 5, only row 5 is made visible and all others are set GONE,
        // undoing any state left on a reused view.
        if (currPosition == position) {
            story_info_layout.setVisibility(View.VISIBLE);
        } else {
            story_info_layout.setVisibility(View.GONE);
        }

        // Toggles the action row of this item; only one row is expanded at a time
        holder.more_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second click on the open row hides it in place and sets currPosition back to
                // -1; no redraw is needed as later binds keep it GONE.
                if (currPosition == position) {
                    story_info_layout.setVisibility(View.GONE);
                    currPosition = -1;
                    isShowMore = false;
                } else {
                    // For a new row, the redraws make getView reset visibility on every visible
                    // row from currPosition, which ends at this position, so the former open row
                    // closes.
                    currPosition = -1;
                    notifyDataSetChanged();

                    currPosition = position;
                    story_info_layout.setVisibility(View.VISIBLE);
                    isShowMore = true;
                    notifyDataSetChanged();
                }
            }
        });

        holder.story_0_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changes only this row view's image; MainActivity.downloadStoryStart receives the
                // item bound to the row.
                holder.story_0_iv.setImageResource(R.mipmap.playlist_more_download_pink);
                LogUtil.CToastUtil.showShort("已开始下载");
                MainActivity.downloadStoryStart(item);
            }
        });

        holder.story_1_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.story_1_iv.setImageResource(R.mipmap.playlist_more_commend_pink);
                // ssiExtend5 equal to "1" means liked. Null or empty counts as not liked, so
                // likeTheStory is called.
                if (!"1".equals(item.getSsiExtend5())) {
                    // The flag is set on the list entry at this position, which is item while the
                    // list is unchanged, so repeating the click reports already liked.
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
            public void onClick(View view) {
                // Any value other than "1", null or empty included, triggers addIntoMyStory. The
                // toast is the same either way.
                if (!"1".equals(item.getSsiExtend4())) {
                    LogUtil.CToastUtil.showShort("添加成功");
                    MainActivity.addIntoMyStory(item);
                } else {
                    LogUtil.CToastUtil.showShort("添加成功");
                }
            }
        });
        return view;
    }

    /**
     * Child views of one inflated row, found once when the row is created and reused on each later
     * bind.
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
            icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
            name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            class_tv = (TextView) convertView.findViewById(R.id.class_tv);
            play_times_tv = (TextView) convertView.findViewById(R.id.play_times_tv);
            play_like_tv = (TextView) convertView.findViewById(R.id.play_like_tv);
            play_download_tv = (TextView) convertView.findViewById(R.id.play_download_tv);
            more_iv = (ImageView) convertView.findViewById(R.id.more_iv);

            story_0_layout = (LinearLayout) convertView.findViewById(R.id.story_0_layout);
            story_0_iv = (ImageView)convertView. findViewById(R.id.story_0_iv);
            story_0_tv = (TextView) convertView.findViewById(R.id.story_0_tv);

            story_1_layout = (LinearLayout) convertView.findViewById(R.id.story_1_layout);
            story_1_iv = (ImageView) convertView.findViewById(R.id.story_1_iv);
            story_1_tv = (TextView) convertView.findViewById(R.id.story_1_tv);

            story_2_layout = (LinearLayout)convertView. findViewById(R.id.story_2_layout);
            story_2_iv = (ImageView) convertView.findViewById(R.id.story_2_iv);
            story_2_tv = (TextView) convertView.findViewById(R.id.story_2_tv);

            // The only image set on the more icon in this adapter, so every row shows the pink
            // variant.
            more_iv.setImageResource(R.mipmap.playlist_more_pink);
        }
    }
}
