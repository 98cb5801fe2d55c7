/*
 * Base activity for a swipeable welcome pager. onCreate sets the layout from setView, asks the
 * subclass for its pages via setFragmentList, and hands them to a ContentFragmentAdapter attached
 * to the ViewPager. A subclass that overrides setView must keep a ViewPager with id pager in its
 * layout, because onCreate looks it up by that id.
 */
package com.evtetix.lib.modularity.launcher.welcome1;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.evtetix.lib.R;

import java.util.ArrayList;

/**
 * 数据填充Fragment Activity类
 *
 */
public abstract class CirclePageIndicatorFragmentActivity extends FragmentActivity {
	public ContentFragmentAdapter mAdapter;
	public ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before findViewById runs below, or the pager lookup finds
		// nothing.
		setContentView(setView());
		// 设置参数
		ArrayList<Fragment> list = setFragmentList();

		mAdapter = new ContentFragmentAdapter(getSupportFragmentManager());
		mAdapter.setList(list);
		mAdapter.notifyDataSetChanged();

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

	}

	/**
	 * @Description:: 要显示的内容，可重写
	 */
	public int setView() {
		return R.layout.lib_launcher_1_indicator_viewpage_bottom;
	}

	/**
	 * @Description:: 必须重写此方法
	 */
	public abstract ArrayList<Fragment> setFragmentList();
}
