/*
 * Base activity that inflates a layout, registers the activity with MainApplication, and binds the
 * shared title-bar views (left image, right image, centre text) into protected fields for
 * subclasses. The setLayout overloads differ only in which title images they replace, and a zero
 * resource id keeps whatever image the layout declares. The title handlers are public methods
 * taking a View, so a layout onClick attribute can point at them: left finishes the activity, and
 * right does nothing unless a subclass overrides it.
 */
package com.evtetix.duoya.ui.activity.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity implements IBaseActivity {

    protected ImageView title_left_iv;
    protected ImageView title_right_iv;
    protected TextView title_center_tv;

    /**
     * Binds only the centre title and leaves title_left_iv and title_right_iv unset, so subclass
     * code that uses those fields does not suit this variant.
     */
    public void setLayoutNoOperation(int layoutResID) {
        setContentView(layoutResID);
        MainApplication.addActivity(this);

        title_center_tv = (TextView) findViewById(R.id.title_center_tv);
    }

    /**
     * setContentView has to run before the findViewById calls, because the views are looked up in
     * the layout it inflates.
     */
    public void setLayout(int layoutResID) {
        setContentView(layoutResID);
        MainApplication.addActivity(this);

        title_left_iv = (ImageView) findViewById(R.id.title_left_iv);

        title_right_iv = (ImageView) findViewById(R.id.title_right_iv);

        title_center_tv = (TextView) findViewById(R.id.title_center_tv);
    }

    public void setLayout(int layoutResID, int leftImg) {
        setContentView(layoutResID);
        MainApplication.addActivity(this);

        title_left_iv = (ImageView) findViewById(R.id.title_left_iv);

        title_right_iv = (ImageView) findViewById(R.id.title_right_iv);

        title_center_tv = (TextView) findViewById(R.id.title_center_tv);

        // 0 is never a valid Android resource id, so it serves here as "keep the layout's own
        // image".
        if (leftImg != 0) {
            title_left_iv.setImageResource(leftImg);
        }
    }

    public void setLayout(int layoutResID, int leftImg, int rightImg) {
        setContentView(layoutResID);
        MainApplication.addActivity(this);

        title_left_iv = (ImageView) findViewById(R.id.title_left_iv);

        title_right_iv = (ImageView) findViewById(R.id.title_right_iv);

        title_center_tv = (TextView) findViewById(R.id.title_center_tv);

        if (leftImg != 0) {
            title_left_iv.setImageResource(leftImg);
        }

        if (rightImg != 0) {
            title_right_iv.setImageResource(rightImg);
        }
    }

    public void titleLeftEvent(View view) {
        finish();
    }

    public void titleRightEvent(View view) {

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

    /**
     * Formats the current device time as month-day hour:minute, for example "03-07 14:05", with
     * the China locale.
     */
    protected String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }
}
