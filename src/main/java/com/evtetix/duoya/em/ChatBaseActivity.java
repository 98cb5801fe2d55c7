/*
 * Base for chat screens; it adds a helper that labels a pull-to-refresh list with the current
 * time, formatted by the app's shared MMddHHmm formatter.
 */
package com.evtetix.duoya.em;

import com.evtetix.duoya.MainApplication;
import com.welnevan.lib.view.refresh.PullToRefreshListView;

import java.util.Date;

public class ChatBaseActivity extends EmBaseActivity {

    /**
     * 下拉刷新的listView,将其最后刷新时间设为当前时间
     */
    protected void setLastUpdateTime(PullToRefreshListView mPullListView) {
        long currentTime = System.currentTimeMillis();
        String tm = "";
        if (0 != currentTime) {
            tm = MainApplication.SDF_MMddHHmm.format(new Date(currentTime));
        }
        mPullListView.setLastUpdatedLabel(tm);
    }

}
