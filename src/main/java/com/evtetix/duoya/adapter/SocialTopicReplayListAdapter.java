/*
 * Feeds a list of replies to a topic, choosing for each reply one of four row layouts from its
 * resource type: image grid, video cover, voice clip or plain text. getView inflates or reuses the
 * row for that type, fills the type-specific media area, then fills the parts every row shares:
 * order badge, avatar, content, nickname, time and an optional nested reply. Voice, video, report
 * and reply taps are handed back to the owning SocialTopicDetailActivity, while image taps open
 * ImagePagerActivity directly. The adapter keeps no state besides that activity, the reply list
 * and an inflater.
 */
package com.evtetix.duoya.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetix.comm.imgs.show.ImagePagerActivity;
import com.evtetix.duoya.R;
import com.evtetix.duoya.Social.view.SocialTopicDetailActivity;
import com.evtetix.duoya.comm.media.voiceplayer.Utils;
import com.evtetix.duoya.entity.SysSubjectReply;
import com.evtetix.duoya.entity.VideoEntity;
import com.evtetix.emoji.comm.EmojiTextView;
import com.evtetix.lib.util.CommDateUtil;
import com.evtetix.lib.util.CommStringUtil;
import com.welnevan.lib.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SocialTopicReplayListAdapter extends BaseAdapter {
    /**
     * Number of distinct row layouts reported to the list; because the reply's resource type is
     * returned as the view type, every type must lie in 0 to 3, since ListView uses it as an index
     * into its recycling bins. getView draws any type other than the three media constants with
     * the plain layout.
     */
    public final int ITEM_TYPE_CLASS = 4;
    public final int NORMAL = 0;
    public final int IMAGE = 1;
    public final int VOICE = 2;
    public final int VIDEO = 3;

    /**
     * Owning screen, used as the Context for inflating and image loading and as the receiver of
     * the voice, video, report and reply callbacks.
     */
    SocialTopicDetailActivity activity;
    ArrayList<SysSubjectReply> data;
    LayoutInflater layoutInflater;

    public SocialTopicReplayListAdapter(SocialTopicDetailActivity activity, ArrayList<SysSubjectReply> data) {
        this.activity = activity;
        this.data = data;
        layoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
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

    public ArrayList<SysSubjectReply> getData() {
        return data;
    }

    /**
     * Only swaps the list reference; nothing here redraws the list.
     */
    public void setData(ArrayList<SysSubjectReply> data) {
        this.data = data;
    }

    @Override
    public int getItemViewType(int position) {
        // The reply's resource type doubles as the view type, so a row is recycled only into a
        // view built from the same layout; for example, a voice reply (2) never receives a
        // convertView inflated for an image reply (1).
        SysSubjectReply entity = data.get(position);
        int TYPE = entity.getScsResourceType();
        return TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_CLASS;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SysSubjectReply entity = data.get(position);

        int type = getItemViewType(position);

        // Each branch inflates its own layout once and caches a ViewHolder in the view's tag;
        // because a recycled convertView comes from the same view type, the tag cast on reuse gets
        // a holder for the matching layout.
        ViewHolder holder;
        if (type == IMAGE) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.adapter_social_topic_replay_list_item_img, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
        } else if (type == VIDEO) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.adapter_social_topic_replay_list_item_video, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
        } else if (type == VOICE) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.adapter_social_topic_replay_list_item_voice, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
        } else {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.adapter_social_topic_replay_list_item_nomorl, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
        }

        if (type == IMAGE) {
            // The image address field is a comma-separated list and empty pieces are dropped, so
            // "a.jpg,,b.jpg" yields two URLs; the grid gets a fresh SocialUserPhotosListAdapter
            // over them on every bind.
            final ArrayList<String> imgUrls = new ArrayList<String>();
            String scsImageAddr = entity.getScsImageAddr();
            try {
                if (!CommStringUtil.isNullOrNothing(scsImageAddr)) {
                    String[] stringArr = scsImageAddr.split(",");
                    for (int i = 0; i < stringArr.length; i++) {
                        if (!CommStringUtil.isNullOrNothing(stringArr[i])) {
                            imgUrls.add(stringArr[i]);
                        }
                    }
                    SocialUserPhotosListAdapter adapter = new SocialUserPhotosListAdapter(activity, imgUrls);
                    holder.gridView.setAdapter(adapter);

                    //点击放大查看图片
                    holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            try {
                                if (imgUrls == null
                                        || imgUrls.size() == 0
                                        || position < 0) {
                                    return;
                                }
                                // Hands the whole URL list and the tapped index to the pager, with
                                // OWNER_TYPE sent as 0; any exception is caught, so a failed
                                // launch does nothing.
                                Intent intent = new Intent(activity, ImagePagerActivity.class);
                                intent.putStringArrayListExtra("image_urls", imgUrls);
                                intent.putExtra("image_index", position);

                                intent.putExtra("OWNER_TYPE", 0);
                                activity.startActivity(intent);
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            } catch (Exception e) {

            }
        } else if (type == VOICE) {
            try {
                // The stored resource time is multiplied by 1000 before Utils.showTime formats it,
                // so 65 is passed as 65000; if formatting throws, 00:00 is shown instead.
                holder.tie_zi_list_voice_tv.setText(Utils.showTime(entity.getScsResourceTime() * 1000));
            } catch (Exception e) {
                holder.tie_zi_list_voice_tv.setText("00:00");
            }

            // The listener captures this row's reply and is replaced on every bind, so a recycled
            // voice row plays the reply it currently shows.
            holder.tie_zi_list_voice_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.playVoice(entity);
                }
            });
        } else if (type == VIDEO) {
            /// 视频
            // 视频封面也、视频地址
            String scsImageAddr = entity.getScsImageAddr();
            if (!CommStringUtil.isNullOrNothing(scsImageAddr)) {
                // The same address field holds the cover first and the video address second, e.g.
                // "cover.jpg,clip.mp4"; with only one piece the cover is set and the video address
                // stays unset. Click count and the three codes are copied so playVideo gets
                // everything from a single VideoEntity.
                String[] stringArr = scsImageAddr.split(",");
                final VideoEntity videoEntity = new VideoEntity();
                if (stringArr.length > 0) {
                    videoEntity.setVideoIcon(stringArr[0]);
                }
                if (stringArr.length > 1) {
                    videoEntity.setVideoUrl(stringArr[1]);
                }
                videoEntity.setScsClickNum(entity.getScsClickNum());
                videoEntity.setSsrCode(entity.getSsrCode());
                videoEntity.setSsrScsCode(entity.getSsrScsCode());
                videoEntity.setSsrsSctCode(entity.getSsrsSctCode());

                // 显示视频封面
                try {
                    // The default avatar serves as placeholder and error image for the cover; if
                    // the load call itself throws, that default image is loaded directly.
                    Picasso.with(activity)
                            .load(videoEntity.getVideoIcon())
                            .placeholder(R.mipmap.user_avatar_def)
                            .error(R.mipmap.user_avatar_def)
                            .into(holder.iv_video);
                } catch (Exception e) {
                    Picasso.with(activity)
                            .load(R.mipmap.user_avatar_def)
                            .placeholder(R.mipmap.user_avatar_def)
                            .error(R.mipmap.user_avatar_def)
                            .into(holder.iv_video);
                }

                // 播放视频
                holder.iv_video_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.playVideo(videoEntity);
                    }
                });
            }
        }

        // Order 0 gets the host badge image with no text; any other order shows its number on the
        // plain badge, e.g. 3 shows "3", and a missing order shows "0".
        if (entity.getScsOrder() != null) {
            if (entity.getScsOrder() == 0) {
                holder.iv_num_flag.setText("");
                holder.iv_num_flag.setBackgroundResource(R.mipmap.social_tiezi_flag_host);
            } else {
                holder.iv_num_flag.setText("" + entity.getScsOrder());
                holder.iv_num_flag.setBackgroundResource(R.mipmap.social_tiezi_flag);
            }
        } else {
            holder.iv_num_flag.setText("0");
            holder.iv_num_flag.setBackgroundResource(R.mipmap.social_tiezi_flag);
        }

        /// 头像
        try {
            // An empty avatar address is turned into null rather than passed to Picasso as an
            // empty string, and the default avatar is both placeholder and error image.
            Picasso.with(activity)
                    .load(StringUtil.isNullOrNothing(entity.getSsrUserHead()) ? null : entity.getSsrUserHead())
                    .placeholder(R.mipmap.user_avatar_def)
                    .error(R.mipmap.user_avatar_def)
                    .into(holder.iv_icon);
        } catch (Exception e) {

        }

        // 内容
        if (!StringUtil.isNullOrNothing(entity.getSsrContent())) {
            // Both branches set the text so a recycled row never keeps the previous reply's
            // content; the same holds for nickname and time below.
            holder.tv_content.setText(entity.getSsrContent());
        } else {
            holder.tv_content.setText("无");
        }

        // 昵称
        if (!StringUtil.isNullOrNothing(entity.getSsrUserName())) {
            holder.name_tv.setText(entity.getSsrUserName());
        } else {
            holder.name_tv.setText("");
        }
        // 时间
        if (entity.getScsDate() != null) {
            try {
                String dateStr = CommDateUtil.getDateStr(entity.getScsDate(), "MM-dd HH:mm");
                holder.time_tv.setText(dateStr);
            } catch (Exception e) {
                holder.time_tv.setText("");
            }
        } else {
            holder.time_tv.setText("");
        }

        // 楼中楼
        SysSubjectReply subEntity = entity.getSysSubjectReply();
        // A reply may carry one nested reply, drawn in a second block with its own avatar, order,
        // name, content and time; both containers are made visible here because a recycled row may
        // have hidden them.
        if (subEntity != null) {

            holder.more_layout.setVisibility(View.VISIBLE);
            holder.more_content_layout.setVisibility(View.VISIBLE);

            // 头像
            try {
                Picasso.with(activity)
                        .load(StringUtil.isNullOrNothing(subEntity.getSsrUserHead()) ? null : subEntity.getSsrUserHead())
                        .placeholder(R.mipmap.user_avatar_def)
                        .error(R.mipmap.user_avatar_def)
                        .into(holder.iv_icon2);
            } catch (Exception e) {

            }

            // 序号
            if (subEntity.getScsOrder() != null) {
                // Unlike the outer badge, the nested one has no host case: order 0 shows "0" on
                // the plain badge.
                holder.iv_num_flag2.setText("" + subEntity.getScsOrder());
                holder.iv_num_flag2.setBackgroundResource(R.mipmap.social_tiezi_flag);
            } else {
                holder.iv_num_flag2.setText("0");
                holder.iv_num_flag2.setBackgroundResource(R.mipmap.social_tiezi_flag);
            }

            // 姓名
            if (!StringUtil.isNullOrNothing(subEntity.getSsrUserName())) {
                holder.name_tv2.setText(subEntity.getSsrUserName());
            } else {
                holder.name_tv2.setText("无");
            }

            // 内容
            if (!StringUtil.isNullOrNothing(subEntity.getSsrContent())) {
                holder.tv_content2.setText(subEntity.getSsrContent());
            } else {
                holder.tv_content2.setText("无");
            }

            // 时间
            if (subEntity.getScsDate() != null) {
                try {
                    String dateStr = CommDateUtil.getDateStr(subEntity.getScsDate(), "MM-dd HH:mm");
                    holder.time_tv2.setText(dateStr);
                } catch (Exception e) {
                    holder.time_tv2.setText("");
                }
            } else {
                holder.time_tv2.setText("");
            }
        } else {
            // Without a nested reply its block is hidden; more_layout is hidden only for
            // plain-text rows, while image, voice and video rows leave it untouched, since the
            // holder's note says it also contains their media area.
            holder.more_content_layout.setVisibility(View.GONE);
            if (type == IMAGE || type == VOICE || type == VIDEO) {
            } else {
                holder.more_layout.setVisibility(View.GONE);
            }
        }

        // 举报
        holder.jubao_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Report receives both the row position and the reply.
                activity.report(position, entity);
            }
        });

        // 回复
        holder.replay_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first row calls replay with true and every other row with false, each time
                // passing that row's reply.
                if (position == 0) {
                    activity.replay(true, entity);
                } else {
                    activity.replay(false, entity);
                }

            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView iv_icon; // 头像
        TextView iv_num_flag; // 头像标识
        EmojiTextView tv_content;// 内容
        TextView name_tv, time_tv; // 昵称,时间

        LinearLayout replay_layout, jubao_layout, more_layout; // 回复、举报、更多(上控件包含的内容，视频、语音)

        RelativeLayout more_content_layout; // 更多(上控件包含的内容)

        TextView iv_num_flag2; // 楼中楼、序号标识
        EmojiTextView tv_content2; // 楼中楼、内容
        TextView name_tv2, time_tv2; // 楼中楼、昵称,时间
        ImageView iv_icon2; // 楼中楼、 头像

        RelativeLayout more_res_view; // 更多(上控件包含的内容，视频、语音)
        ImageView iv_video;// 视频：封面
        ImageView iv_video_play;// 视频：播放按钮
        TextView tie_zi_list_voice_tv;// 语音：时间提示控件
        ImageView tie_zi_list_voice_iv;// 语音：播放
        GridView gridView;// 图片：网格

        /**
         * Looks up every view any of the four layouts may hold; ids absent from a layout leave
         * their field null, so media fields are used only in their own type's branch, while the
         * shared fields are set for every row and must exist in all four layouts.
         */
        public ViewHolder(View convertView) {
            iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            iv_num_flag = (TextView) convertView.findViewById(R.id.iv_num_flag);
            tv_content = (EmojiTextView) convertView.findViewById(R.id.tv_content);
            name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            time_tv = (TextView) convertView.findViewById(R.id.time_tv);

            replay_layout = (LinearLayout) convertView.findViewById(R.id.replay_layout);
            jubao_layout = (LinearLayout) convertView.findViewById(R.id.jubao_layout);
            more_layout = (LinearLayout) convertView.findViewById(R.id.more_layout);
            more_content_layout = (RelativeLayout) convertView.findViewById(R.id.more_content_layout);

            iv_num_flag2 = (TextView) convertView.findViewById(R.id.iv_num_flag2);
            tv_content2 = (EmojiTextView) convertView.findViewById(R.id.tv_content2);
            name_tv2 = (TextView) convertView.findViewById(R.id.name_tv2);
            time_tv2 = (TextView) convertView.findViewById(R.id.time_tv2);
            iv_icon2 = (ImageView) convertView.findViewById(R.id.iv_icon2);

            more_res_view = (RelativeLayout) convertView.findViewById(R.id.more_res_view);
            iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
            iv_video_play = (ImageView) convertView.findViewById(R.id.iv_video_play);

            tie_zi_list_voice_tv = (TextView) convertView.findViewById(R.id.tie_zi_list_voice_tv);
            tie_zi_list_voice_iv = (ImageView) convertView.findViewById(R.id.tie_zi_list_voice_iv);
            gridView = (GridView) convertView.findViewById(R.id.listview_item_gridview);
        }
    }
}
