package com.evtetix.duoya.ui.activity;

import android.os.Bundle;

import com.evtetix.duoya.R;
import com.evtetix.duoya.ui.activity.base.BaseActivity;

/**
 * About page: the user agreement (用户协议); title and text are in the layout.
 */
public class AboutXieYiActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A static page; its wording lives in the layout, not here.
        setLayout(R.layout.activity_about_xie_yi);
    }
}
