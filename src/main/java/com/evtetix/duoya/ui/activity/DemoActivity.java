/*
 * Activity that shows the login/register layout, then calls the base class's initComm and setValue
 * hooks, both of which do nothing here.
 */
package com.evtetix.duoya.ui.activity;

import android.os.Bundle;

import com.evtetix.duoya.R;
import com.evtetix.duoya.ui.activity.base.BaseActivity;

public class DemoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_login_regist);

        initComm();

        setValue();
    }

    @Override
    public void initComm() {

    }

    @Override
    public void setValue() {

    }
}
