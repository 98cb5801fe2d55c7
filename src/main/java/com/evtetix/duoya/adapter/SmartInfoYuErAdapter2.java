/*
 * Binds article entries to list rows in a single layout: a cover image, title, date, share and
 * read counts, and a section header. getView recycles rows through a ViewHolder kept in the view
 * tag and rebinds the displayed fields on every call. A row shows its header only when its txtend4
 * mark differs from the mark of the row above, so adjacent rows that share a mark sit under one
 * header.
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

import com.evtetix.duoya.R;
import com.evtetix.duoya.entity.SysArticleInfo;
import com.evtetix.lib.util.CommDateUtil;
import com.welnevan.lib.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SmartInfoYuErAdapter2 extends BaseAdapter {

    /**
     * Context used to build the inflater and to start Picasso loads.
     */
    Context activity;
    ArrayList<SysArticleInfo> data;

    /**
     * Created once in the constructor and reused for every row inflate.
     */
    LayoutInflater inflater;


    public SmartInfoYuErAdapter2(Context activity, ArrayList<SysArticleInfo> data) {
        this.activity = activity;
        this.data = data;
        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView index it directly and need it non-null
        // with the position in range.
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
     * Returns the live list rather than a copy.
     */
    public ArrayList<SysArticleInfo> getData() {
        return data;
    }

    /**
     * Replaces the list without notifying; the caller must call notifyDataSetChanged to redraw.
     */
    public void setData(ArrayList<SysArticleInfo> data) {
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        SysArticleInfo articleInfo = data.get(position);

        // A row is inflated and its child views looked up only when nothing can be recycled;
        // otherwise the holder from the tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_smart_info_yu_er_list_item, parent, false); // 导入布局
            holder.class_layout = (LinearLayout) convertView.findViewById(R.id.class_layout);
            holder.class_iv = (ImageView) convertView.findViewById(R.id.class_iv);
            holder.class_tv = (TextView) convertView.findViewById(R.id.class_tv);
            holder.icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
            holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_share = (TextView) convertView.findViewById(R.id.tv_share);
            holder.tv_read = (TextView) convertView.findViewById(R.id.tv_read);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An empty cover path becomes null, so Picasso shows the default-avatar placeholder; a
        // failed load also ends on it.
        Picasso.with(activity).load(StringUtil.isNullOrNothing(articleInfo.getSciCover()) ? null : articleInfo.getSciCover()).placeholder(R.mipmap.user_avatar_def).error(R.mipmap.user_avatar_def).into(holder.icon_iv);// 显示文章封面

        if (!StringUtil.isNullOrNothing(articleInfo.getSciTitle())) { // 显示文章标题
            holder.name_tv.setText(articleInfo.getSciTitle());
        } else {
            holder.name_tv.setText("无标题");
        }

        // The date is formatted as "yyyy-MM-dd", and a missing date shows 无.
        if (articleInfo.getSciDate() != null) {
            holder.tv_time.setText(CommDateUtil.getDateStr(articleInfo.getSciDate(), "yyyy-MM-dd"));
        } else {
            holder.tv_time.setText("无");
        }

        // A null, zero or negative count shows "0"; for example, 8 shares show "8" and 0 shows
        // "0".
        if (articleInfo.getSciShareNum() != null && articleInfo.getSciShareNum() > 0) {
            holder.tv_share.setText(articleInfo.getSciShareNum() + "");
        } else {
            holder.tv_share.setText("0");
        }

        if (articleInfo.getSciReadNum() != null && articleInfo.getSciReadNum() > 0) {
            holder.tv_read.setText(articleInfo.getSciReadNum() + "");
        } else {
            holder.tv_read.setText("0");
        }

        // 分类与上一条不同时才显示分类标题
        String currClassMark = articleInfo.getSciTxtend4();
        if (!StringUtil.isNullOrNothing(currClassMark)) {

            String lastClassMark = "";
            // The first row has no previous mark and is compared with an empty string, so it shows
            // a header whenever it has a mark.
            if ((position - 1) >= 0) {
                lastClassMark = data.get(position - 1).getSciTxtend4();
            }

            // Example: marks "3", "3", "1" give a 最新 header on row 0, no header on row 1 and a 置顶
            // header on row 2; a null previous mark never equals the current one, so the header is
            // shown.
            if (currClassMark.equals(lastClassMark)) {
                holder.class_layout.setVisibility(View.GONE);
            } else {
                holder.class_layout.setVisibility(View.VISIBLE);

                if ("1".equals(currClassMark)) {
                    holder.class_tv.setText("置顶");
                    holder.class_iv.setImageResource(R.mipmap.smart_info_class_tuijian);
                } else if ("3".equals(currClassMark)) {
                    holder.class_tv.setText("最新");
                    holder.class_iv.setImageResource(R.mipmap.smart_info_class_last);
                } else {
                    holder.class_tv.setText("最热");
                    holder.class_iv.setImageResource(R.mipmap.smart_info_class_hot);
                }
            }

        } else {
            holder.class_layout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds one row's child views, filled once when the row is inflated.
     */
    class ViewHolder {
        public LinearLayout class_layout;
        ImageView class_iv;
        TextView class_tv;
        ImageView icon_iv;
        TextView name_tv;

        TextView tv_time;
        TextView tv_share;
        TextView tv_read;
    }

}
