/*
 * Lightweight base activity that only registers itself with MainApplication after the superclass
 * onCreate and supplies empty IBaseActivity hooks, with no title-bar binding.
 */
package com.evtetix.duoya.ui.activity.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evtetix.duoya.MainApplication;

public class BaseInterActivity extends AppCompatActivity implements IBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.addActivity(this);
    }

    @Override
    @Deprecated
    public void initView() {
    }

    @Override
    public void initComm() {
    }

    @Override
    @Deprecated
    public void initParameter() {
    }

    @Override
    @Deprecated
    public void setListener() {
    }

    @Override
    public void setValue() {
    }

}
