/*
 * Base for screens with a title bar. setLayout sets the content, registers the activity with
 * MainApplication, finds the left, center and right title views and applies optional left and
 * right icons. The left title action finishes the activity, while the setup hooks and the other
 * title actions are left empty for subclasses to override.
 */
package com.evtetix.duoya.ui.activity.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;

public class SocialBaseActivity extends BaseActivity implements IBaseActivity {

    protected ImageView title_left_iv;
    protected ImageView title_center_iv;
    protected ImageView title_right_iv;

    protected TextView title_center_tv;

    LinearLayout title_center_iv_layout;

    @Override
    public void setLayout(int layoutResID, int leftImgId, int rightImgId) {
        setContentView(layoutResID);
        MainApplication.addActivity(this);

        title_left_iv = (ImageView) findViewById(R.id.title_left_iv);// 左边
        title_right_iv = (ImageView) findViewById(R.id.title_right_iv);// 右边
        title_center_iv = (ImageView) findViewById(R.id.title_center_iv);// 中间
        title_center_tv = (TextView) findViewById(R.id.title_center_tv);
        title_center_iv_layout = (LinearLayout) findViewById(R.id.title_center_iv_layout);

        // An id of 0 keeps whatever image the layout already defines.
        if (leftImgId != 0) {
            title_left_iv.setImageResource(leftImgId);
        }
        if (rightImgId != 0) {
            title_right_iv.setImageResource(rightImgId);
        }
    }

    @Deprecated
    @Override
    public void initParameter() {

    }

    @Deprecated
    @Override
    public void initView() {
    }

    @Override
    public void setValue() {

    }

    @Deprecated
    @Override
    public void setListener() {

    }

    @Override
    public void initComm() {

    }

    /**
     * @param v 中间按钮功能
     */
    public void titleCenterEvent(View v) {

    }

    /**
     * @param v 左边按钮功能
     */
    @Override
    public void titleLeftEvent(View v) {
        // The left title action closes the screen.
        finish();
    }

    /**
     * @param v 右面按钮功能
     */
    @Override
    public void titleRightEvent(View v) {

    }

}
