/*
 * About screen that shows the app version in tv_version, falling back to the fixed label "V 1.0.0"
 * when no version name is available. layoutEvent opens one of three detail activities depending on
 * which view was clicked.
 */
package com.evtetix.duoya.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtetix.duoya.R;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.lib.util.CommStringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnevan.lib.util.AppManagerUtil;

public class SettingAboutActivity extends BaseActivity {

    @ViewInject(R.id.tv_version)
    TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_setting_about_main);

        ViewUtils.inject(this);
        title_center_tv.setText("关于朵鸭");
        title_left_iv.setVisibility(View.VISIBLE);

        initComm();
    }

    @Override
    public void initComm() {

        // The version name is read from the app's package info; if it is null or empty by
        // isNullOrNothing, the fallback label is shown instead, while for example "2.3" becomes "V
        // 2.3".
        String vName = AppManagerUtil.getAppVersionName(getApplicationContext());

        if(!CommStringUtil.isNullOrNothing(vName))
        {
            tv_version.setText("V "+ vName);
        }else{
            tv_version.setText("V 1.0.0");
        }

    }

    /**
     * Routes by view id; an id not listed falls through with no action, and each target activity
     * is started from the application context.
     */
    public void layoutEvent(View v) {
        switch (v.getId()) {
            case R.id.qrCode_iv://进入APP二维码页面
                startActivity(new Intent(getApplicationContext(), AboutQrCodeActivity.class));
                break;
            case R.id.xie_yi_layout:
                startActivity(new Intent(getApplicationContext(), AboutXieYiActivity.class));
                break;
            case R.id.mian_ze_layout:
                startActivity(new Intent(getApplicationContext(), AboutMianZeActivity.class));
                break;
        }
    }
}
