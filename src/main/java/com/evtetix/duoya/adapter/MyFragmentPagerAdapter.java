/*
 * Passes a ready-made fragment list to ContentFragmentAdapter, which serves the pages. The adapter
 * itself adds nothing beyond that constructor.
 */
package com.evtetix.duoya.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.evtetix.lib.modularity.launcher.welcome1.ContentFragmentAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments.
 */
public class MyFragmentPagerAdapter extends ContentFragmentAdapter {

    public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        setList(list);
    }
}
