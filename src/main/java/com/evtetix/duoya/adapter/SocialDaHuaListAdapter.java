/*
 * Feeds a ListView with community topic rows, each showing a cover image, a title, a description
 * and up to five small avatar images whose addresses come from one comma-separated string on the
 * topic. The adapter holds the caller's list by reference, and setData swaps that reference
 * without notifying the list, so the caller must call notifyDataSetChanged for the change to
 * appear. getView reuses recycled rows through a ViewHolder kept in the row's tag, and it sets
 * every field it binds on each call because a recycled row still carries the previous topic's
 * images and text. Picasso loads all images, with the default avatar as both placeholder and error
 * image.
 */
package com.evtetix.duoya.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetix.duoya.R;
import com.evtetix.duoya.entity.SysCommunityTopic;
import com.evtetix.lib.util.CommStringUtil;
import com.welnevan.lib.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SocialDaHuaListAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Backing list shared with the caller. A null list gives zero rows from getCount, but getItem
     * and getView index it directly, so they are only called for positions below that count.
     */
    ArrayList<SysCommunityTopic> data;

    public SocialDaHuaListAdapter(Context mContext, ArrayList<SysCommunityTopic> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside 0..size-1 throw IndexOutOfBoundsException from the list.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the slot rather than the topic and changes
        // when the list is reordered.
        return position;
    }

    public ArrayList<SysCommunityTopic> getData() {
        return data;
    }

    public void setData(ArrayList<SysCommunityTopic> data) {
        // Only the reference changes; the ListView keeps its old count until the caller notifies
        // it.
        this.data = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The position comes from the ListView and is always below getCount, so the lookup stays
        // in range.
        final SysCommunityTopic entity = data.get(position); // 保留当前项的键值

        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with attachToRoot false applies the row XML's layout params while
            // leaving it to the ListView to add the row.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_social_dahua_list_item, parent, false);
            holder = new ViewHolder(convertView);
            // Storing the holder as the tag lets later reuse of this row skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 底线
        if (data != null && data.size() > 0) {
            // Example: with 4 topics only position 3 shows the bottom line. The else branch is
            // needed because a recycled row that was last before must hide it again.
            if (position == data.size() - 1) { // 最后一条
                holder.bottom_view.setVisibility(View.VISIBLE);
            } else {
                holder.bottom_view.setVisibility(View.GONE);
            }
        } else {
            holder.bottom_view.setVisibility(View.GONE);
        }

        // 封面
        try {
            // An empty cover address passes null to Picasso, which starts no request, cancels any
            // pending load on this view and shows the placeholder, so a recycled row does not keep
            // the previous cover. Any exception is swallowed so one bad address cannot break the
            // row.
            Picasso.with(mContext).load(StringUtil.isNullOrNothing(entity.getSctCover()) ? null : entity.getSctCover()).placeholder(R.mipmap.user_avatar_def).error(R.mipmap.user_avatar_def).into(holder.icon_iv);
        } catch (Exception ex) {
        }

        // 标题
        if (!StringUtil.isNullOrNothing(entity.getSctTitle())) {
            holder.name_tv.setText(entity.getSctTitle());
        } else {
            // A missing title falls back to a fixed label, so the title line is never blank.
            holder.name_tv.setText("无");
        }

        // 摘要
        if (!StringUtil.isNullOrNothing(entity.getSctDescription())) {
            holder.sub_title_tv.setText(entity.getSctDescription());
        } else {
            // Setting an explicit empty string clears a description left behind by a recycled row.
            holder.sub_title_tv.setText("");
        }

        // 用户头像，最多显示五个
        String sctCoverUsers = entity.getSctCoverUsers();
        try {
            if (!CommStringUtil.isNullOrNothing(sctCoverUsers)) {
                // Example: "a,b,c" splits into three addresses, so slots 0 to 2 show and slots 3
                // and 4 stay hidden. Entries past the fifth have no switch case and are ignored.
                String[] urls = sctCoverUsers.split(",");
                // split never returns null, but "," alone yields a zero-length array because
                // trailing empty strings are dropped, and that case hides all five slots.
                if (urls != null && urls.length > 0) {
                    // All five slots are hidden first so that slots beyond this topic's count do
                    // not keep avatars from a recycled row.
                    holder.imageView0.setVisibility(View.GONE);
                    holder.imageView1.setVisibility(View.GONE);
                    holder.imageView2.setVisibility(View.GONE);
                    holder.imageView3.setVisibility(View.GONE);
                    holder.imageView4.setVisibility(View.GONE);
                    // Each index turns on and loads exactly one slot. An empty middle entry such
                    // as in "a,,b" makes Picasso throw on the empty path, and the catch below then
                    // handles it.
                    for (int i = 0; i < urls.length; i++) {
                        switch (i) {
                            case 0:
                                holder.imageView0.setVisibility(View.VISIBLE);
                                Picasso.with(mContext).load(urls[0]).placeholder(R.mipmap.user_avatar_def).error(R.mipmap.user_avatar_def).into(holder.imageView0);
                                break;
                            case 1:
                                holder.imageView1.setVisibility(View.VISIBLE);
                                Picasso.with(mContext).load(urls[1]).placeholder(R.mipmap.user_avatar_def).error(R.mipmap.user_avatar_def).into(holder.imageView1);
                                break;
                            case 2:
                                holder.imageView2.setVisibility(View.VISIBLE);
                                Picasso.with(mContext).load(urls[2]).placeholder(R.mipmap.user_avatar_def).error(R.mipmap.user_avatar_def).into(holder.imageView2);

                                break;
                            case 3:
                                holder.imageView3.setVisibility(View.VISIBLE);
                                Picasso.with(mContext).load(urls[3]).placeholder(R.mipmap.user_avatar_def).error(R.mipmap.user_avatar_def).into(holder.imageView3);
                                break;
                            case 4:
                                holder.imageView4.setVisibility(View.VISIBLE);
                                Picasso.with(mContext).load(urls[4]).placeholder(R.mipmap.user_avatar_def).error(R.mipmap.user_avatar_def).into(holder.imageView4);
                                break;
                        }
                    }
                } else {
                    holder.imageView0.setVisibility(View.GONE);
                    holder.imageView1.setVisibility(View.GONE);
                    holder.imageView2.setVisibility(View.GONE);
                    holder.imageView3.setVisibility(View.GONE);
                    holder.imageView4.setVisibility(View.GONE);
                }
            } else {
                holder.imageView0.setVisibility(View.GONE);
                holder.imageView1.setVisibility(View.GONE);
                holder.imageView2.setVisibility(View.GONE);
                holder.imageView3.setVisibility(View.GONE);
                holder.imageView4.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // Any failure hides all five slots, including those already made visible earlier in
            // this call.
            holder.imageView0.setVisibility(View.GONE);
            holder.imageView1.setVisibility(View.GONE);
            holder.imageView2.setVisibility(View.GONE);
            holder.imageView3.setVisibility(View.GONE);
            holder.imageView4.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the child views of one inflated row so each bind reads fields instead of searching
     * the view tree.
     */
    class ViewHolder {
        RelativeLayout root_layout;

        View top_view, bottom_view;

        ImageView icon_iv;
        TextView name_tv;
        TextView sub_title_tv;

        ImageView imageView0, imageView1, imageView2, imageView3, imageView4;

        public ViewHolder(View convertView) {
            root_layout = (RelativeLayout) convertView.findViewById(R.id.root_layout);

            top_view = convertView.findViewById(R.id.top_view);
            bottom_view = convertView.findViewById(R.id.bottom_view);

            icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
            name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            sub_title_tv = (TextView) convertView.findViewById(R.id.sub_title_tv);

            imageView0 = (ImageView) convertView.findViewById(R.id.imageView0);
            imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
            imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
            imageView3 = (ImageView) convertView.findViewById(R.id.imageView3);
            imageView4 = (ImageView) convertView.findViewById(R.id.imageView4);
        }
    }
}
