package com.evtetix.duoya.ui.activity.base;

import android.view.View;

/**
 * Chat (环信) level of the tab host chain, between the report helpers and the download helpers.
 */
public abstract class H2HanXinBaseActivity extends H2CommBaseActivity implements View.OnClickListener {
}
