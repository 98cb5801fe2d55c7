/*
 * Shows one system message passed in as the "entity" extra and marks it read. initComm sets
 * smiExtend5 to "1" and writes only that column to the stored row with the same smiCode, which is
 * the flag SystemMsgActivity keeps on its next refresh. setValue then fills the title, content,
 * image, sender and send time.
 */
package com.evtetix.duoya.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.entity.SysMessageInfo;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.lib.util.CommDateUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnevan.lib.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.Date;

public class SystemMsgDetailActivity extends BaseActivity {

    @ViewInject(R.id.title_tv)
    TextView title_tv;   // 标题

    @ViewInject(R.id.time_tv)
    TextView time_tv;    //刊物时间

    @ViewInject(R.id.public_user_value)
    TextView public_user_value;   // 刊物人

    @ViewInject(R.id.notice_iv)
    ImageView notice_iv;

    @ViewInject(R.id.content_tv)
    TextView content_tv;

    SysMessageInfo entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_system_msg_detail);
        ViewUtils.inject(this);

        title_center_tv.setText(R.string.system_msg_detail);

        title_left_iv.setVisibility(View.VISIBLE);

        initComm();
    }

    @Override
    public void initComm() {
        Intent intent = getIntent();
        if (intent != null) {
            // With no intent or no entity, the views keep their layout defaults and nothing is
            // stored.
            entity = (SysMessageInfo) intent.getSerializableExtra("entity");

            if (entity != null) {
                try {
                    entity.setSmiExtend5("1");
                    // The update touches only smiExtend5, on rows whose smiCode matches; if no
                    // such row is cached nothing changes, and a database error is logged without
                    // stopping the display.
                    MainApplication.dbUtils.update(entity, WhereBuilder.b("smiCode", "=", entity.getSmiCode()), "smiExtend5");
                } catch (DbException e) {
                    e.printStackTrace();
                }
                setValue();
            }
        }
    }

    @Override
    public void setValue() {

        if (!StringUtil.isNullOrNothing(entity.getSmiTitle())) {
            title_tv.setText(entity.getSmiTitle());
        } else {
            title_tv.setText("无标题");
        }

        if (!StringUtil.isNullOrNothing(entity.getSmiContent())) {
            content_tv.setText(entity.getSmiContent());
        } else {
            content_tv.setText("");
        }

        if (!StringUtil.isNullOrNothing(entity.getSmiImg())) {
            // Picasso loads the image from the smiImg address into notice_iv asynchronously.
            Picasso.with(this).load(entity.getSmiImg()).into(notice_iv);
            notice_iv.setVisibility(View.VISIBLE);
        } else {
            notice_iv.setVisibility(View.GONE);
        }

        if (!StringUtil.isNullOrNothing(entity.getSmiSendUser())) {
            public_user_value.setText(entity.getSmiSendUser());
        } else {
            public_user_value.setText("");
        }

        Date sendDate = entity.getSmiSendDate();
        if (sendDate != null) {
            // The send time is shown as year-month-day with 24-hour time to the second.
            time_tv.setText(CommDateUtil.getDateStr(sendDate, "yyyy-MM-dd HH:mm:ss"));
        } else {
            time_tv.setText("");
        }
    }
}
