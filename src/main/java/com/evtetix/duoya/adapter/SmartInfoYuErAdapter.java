/*
 * Binds article entries to list rows in one of two layouts, chosen per row by the article's
 * show-type field. getItemViewType and getViewTypeCount tell the ListView which recycle pool a row
 * belongs to, so getView receives a convertView inflated for the same type and can use the
 * ViewHolder in its tag. Both layouts show a cover image, a title and an optional section header,
 * and the normal layout adds a date and share and read counts. The section header comes from
 * comparing each row's txtend4 mark with the previous row's, so rows with the same mark must be
 * adjacent for their group to get a single header.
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

public class SmartInfoYuErAdapter extends BaseAdapter {

    /**
     * Context used to build the inflater and to start Picasso loads.
     */
    Context activity;
    ArrayList<SysArticleInfo> data;
    // 样式种类数及各样式类型
    public final int ITEM_TYPE_CLASS = 2;
    /**
     * NORMAL and BIG_IMAGE are the two values getItemViewType returns; Android requires view types
     * to run from 0 to getViewTypeCount() - 1, so 0 and 1 fit a count of 2.
     */
    public final int NORMAL = 0;
    public final int BIG_IMAGE = 1;

    /**
     * Created once in the constructor and reused for every inflate.
     */
    LayoutInflater inflater;

    public SmartInfoYuErAdapter(Context activity, ArrayList<SysArticleInfo> data) {
        this.activity = activity;
        this.data = data;
        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getCount() {
        // A null list counts as empty; the other methods index the list directly and need it
        // non-null.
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

    @Override
    public int getItemViewType(int position) {
        // Only a show type of exactly "0" selects the normal layout; null, empty or any other
        // value, such as "1" or "2", selects the big-image layout.
        SysArticleInfo info = data.get(position);
        String itemType = info.getSciShowType();
        if(!StringUtil.isNullOrNothing(itemType) && itemType.equals("0")){//正常样式
            return NORMAL;
        }else{//大图样式
            return BIG_IMAGE;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct types returned above, because the ListView keeps one
        // recycle pool per type.
        return ITEM_TYPE_CLASS;
    }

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

        final SysArticleInfo articleInfo = data.get(position);
        ViewHolder holder = null;

        // The type chooses the layout to inflate here, and further down it decides whether the
        // date and count views are bound.
        int type = getItemViewType(position);

        if (type == NORMAL) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_smart_info_yu_er_list_item, parent, false); // 导入布局
                holder = new ViewHolder();    // 初始化内部对象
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
        }else if(type == BIG_IMAGE){
            if (convertView == null) {
                // The big-image holder fills only the header, cover and title views, so tv_time,
                // tv_share and tv_read stay null for these rows.
                convertView = inflater.inflate(R.layout.adapter_smart_info_yu_er_list_item2, null); // 导入布局
                holder = new ViewHolder();    // 初始化内部对象
                holder.class_layout = (LinearLayout) convertView.findViewById(R.id.class_layout);
                holder.class_iv = (ImageView) convertView.findViewById(R.id.class_iv);
                holder.class_tv = (TextView) convertView.findViewById(R.id.class_tv);
                holder.icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
                holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
        }

        // An empty cover path becomes null, so Picasso shows the default-avatar placeholder; a
        // failed load also falls back to it.
        Picasso.with(activity).load(StringUtil.isNullOrNothing(articleInfo.getSciCover()) ? null : articleInfo.getSciCover()).placeholder(R.mipmap.user_avatar_def).error(R.mipmap.user_avatar_def).into(holder.icon_iv);// 显示文章封面

        if (!StringUtil.isNullOrNothing(articleInfo.getSciTitle())) { // 显示文章标题
            holder.name_tv.setText(articleInfo.getSciTitle());
        } else {
            holder.name_tv.setText("无标题");
        }

        // 分类与上一条不同时才显示分类标题
        String currClassMark = articleInfo.getSciTxtend4();
        if (!StringUtil.isNullOrNothing(currClassMark)) {

            String lastClassMark = "";
            // The first row is compared with an empty string, so it shows a header whenever it has
            // a mark.
            if ((position - 1) >= 0) {
                lastClassMark = data.get(position - 1).getSciTxtend4();
            }

            // Example: marks "1", "1", "3" give a 置顶 header on row 0, no header on row 1 and a 最新
            // header on row 2; when the previous mark is null, equals returns false and the header
            // is shown.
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

        // The date and counts are bound only for normal rows, since only their holder has those
        // views.
        if (type == NORMAL) {
            if (articleInfo.getSciDate() != null) {
                holder.tv_time.setText(CommDateUtil.getDateStr(articleInfo.getSciDate(), "yyyy-MM-dd"));
            } else {
                holder.tv_time.setText("无");
            }

            // A null, zero or negative count shows "0"; for example, 15 shares show "15" and -2
            // shows "0".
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
        }

        return convertView;
    }

    /**
     * One holder class serves both layouts; the layout that created it decides which fields are
     * set.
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
