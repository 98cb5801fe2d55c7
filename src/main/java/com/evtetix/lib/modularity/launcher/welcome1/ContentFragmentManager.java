/*
 * Builds the pages shown in the welcome pager: one kind fills the page with a drawable background,
 * the other inflates a layout and attaches one click listener to listed view ids. Both kinds keep
 * their constructor arguments in onSaveInstanceState and read them back in onCreate, so a copy the
 * system rebuilds through the no-arg constructor shows the same content.
 */
package com.evtetix.lib.modularity.launcher.welcome1;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;

public class ContentFragmentManager {



	/**
	 * @Description:: 获取FragMent,展示背景图片
	 */
	public static Fragment getFragment(int bgImg) {

		return new ImgFragment(bgImg);
	}

	/**
	 * @Description:: 获取FragMent,展示自定义界面，包括点击事件
	 */
	public static Fragment getFragment(int layoutId, ArrayList<Integer> viewIds, OnClickListener eventListener) {
		return new EventFragment(layoutId, viewIds, eventListener);
	}

	// FragMent类，展示图片
	public static class ImgFragment extends Fragment {
		/**
		 * Bundle key under which the drawable id survives re-creation.
		 */
		private static final String KEY_CONTENT = "TestFragment:Content";
		
		/**
		 * Zero means no drawable was given, and onCreateView then shows an error page instead.
		 */
		private int mContent = 0;

		/**
		 * The public class and no-arg constructor let the system re-create this fragment;
		 * state is saved below and restored in onCreate.
		 */
		public ImgFragment() {
		}

		public ImgFragment(int bgImg) {
			mContent = bgImg;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
				mContent = savedInstanceState.getInt(KEY_CONTENT);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			LinearLayout layout;
			// A non-zero id becomes the background; zero gives a red page with centered error
			// text.
			if (mContent != 0) {
				layout = new LinearLayout(getActivity());
				layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				layout.setGravity(Gravity.CENTER);
				layout.setBackgroundResource(mContent);
			} else {
				TextView text = new TextView(getActivity());
				text.setGravity(Gravity.CENTER);
				text.setText("传入的参数不可用,请检测...");
				// setTextSize takes sp, so multiplying by density scales it again: density 2 gives
				// 40sp.
				text.setTextSize(20 * getResources().getDisplayMetrics().density);
				// Padding is in raw pixels, not scaled by density.
				text.setPadding(20, 20, 20, 20);

				layout = new LinearLayout(getActivity());
				layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				layout.setGravity(Gravity.CENTER);
				layout.setBackgroundColor(Color.RED);
				layout.addView(text);
			}
			return layout;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt(KEY_CONTENT, mContent);
		}
	}

	// FragMent类，展示自定义界面，可定义点击事件
	public static class EventFragment extends Fragment {
		int layoutId;
		ArrayList<Integer> viewIds;
		OnClickListener eventListener;

		/**
		 * Lets the system re-create this fragment, as ImgFragment does; the layout and view ids are
		 * saved below and restored in onCreate. The listener belongs to the activity that made the
		 * page and no Bundle holds it, so a re-created page has none.
		 */
		public EventFragment() {
		}

		public EventFragment(int layoutId, ArrayList<Integer> viewIds, OnClickListener eventListener) {
			this.layoutId = layoutId;
			this.viewIds = viewIds;
			this.eventListener = eventListener;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			if (savedInstanceState != null) {
				// Only the layout id and view ids come back from the Bundle; the listener stays
				// null after re-creation.
				layoutId = savedInstanceState.getInt("layoutId");
				viewIds = savedInstanceState.getIntegerArrayList("viewIds");
			}
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt("layoutId", layoutId);
			outState.putIntegerArrayList("viewIds", viewIds);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			// Inflated with no parent, so layout_ attributes on the layout's root are not applied.
			View v = inflater.inflate(this.layoutId, null);

			// viewIds must be non-null and each id must exist in the inflated layout, or
			// findViewById returns null and setOnClickListener throws.
			for (int i = 0; i < viewIds.size(); i++) {
				v.findViewById(viewIds.get(i)).setOnClickListener(eventListener);
			}

			return v;
		}
	}
}
