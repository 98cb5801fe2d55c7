package com.evtetix.duoya.ui.activity.base;

import android.support.v4.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the app's support fragments.
 */
public class BaseFragment extends Fragment {

    /** The current time as "MM-dd HH:mm", as BaseActivity.getTime(), for "last updated" labels. */
    protected String getTime() {
        // A fresh formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
}
