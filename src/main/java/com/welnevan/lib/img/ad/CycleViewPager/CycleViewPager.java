/*
 * Builds a FrameLayout with a ViewPager and a row of dots at the bottom right. setData makes one
 * ImageView and one dot per ADInfo and puts the images behind a PagerAdapter. Automatic paging
 * goes through the handler: schedule removes the pending next and posts it again while wheel is
 * on. Every page selection calls schedule, so the wait also restarts after a manual swipe.
 * setData, setIndicatorCenter and setWheel only work once onCreateView has made the views and the
 * handler.
 */
package com.welnevan.lib.img.ad.CycleViewPager;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Banner carousel fragment: pages the images of a list of ADInfo, with dots below, moving to the
 * next page every setTime ms when wheel is on (wrapping to the first when cycle is on).
 */
public class CycleViewPager extends Fragment {

    /**
     * Called with the banner's ADInfo, its position and the tapped ImageView.
     */
    public interface ImageCycleViewListener {
        void onImageClick(ADInfo info, int position, View imageView);
    }

    private ViewPager pager;
    private LinearLayout indicator;
    private CycleViewPagerHandler handler;
    /**
     * Both start false, so by default there is no automatic paging and no wrap.
     */
    private boolean cycle, wheel;
    /**
     * Delay in milliseconds between automatic pages.
     */
    private int time = 5000;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // next does not post itself again; the page change it causes calls schedule. Example
            // with 3 pages on page 2: cycle on goes to 3 % 3 = 0, and cycle off does nothing, so
            // the timer stops. With one page or none, it never moves.
            int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            int item = pager.getCurrentItem() + 1;
            if (count > 1 && (item < count || cycle)) {
                pager.setCurrentItem(item % count);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // A new handler is made with each view, and onDestroyView clears what it has pending.
        handler = new CycleViewPagerHandler(context);
        FrameLayout root = new FrameLayout(context);
        pager = new ViewPager(context);
        root.addView(pager);
        indicator = new LinearLayout(context);
        int pad = dp(6);
        indicator.setPadding(pad, pad, pad, pad);
        root.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < indicator.getChildCount(); i++) {
                    // Highlights the dot at the selected index; there is one dot per page.
                    indicator.getChildAt(i).setAlpha(i == position ? 1f : 0.4f);
                }
                schedule();
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        // Removes a pending next so it cannot run against a destroyed pager.
        handler.removeCallbacks(next);
        super.onDestroyView();
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public boolean isCycle() {
        return cycle;
    }

    public void setWheel(boolean wheel) {
        this.wheel = wheel;
        // Posts at once when the view exists; before that, handler is null and nothing is posted.
        schedule();
    }

    public void setTime(int time) {
        // Only used from the next schedule call onwards.
        this.time = time;
    }

    public void setIndicatorCenter() {
        ((FrameLayout.LayoutParams) indicator.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        indicator.requestLayout();
    }

    public void setData(Context context, final ArrayList<ADInfo> infos, final ImageCycleViewListener listener) {
        final ArrayList<ImageView> views = new ArrayList<ImageView>();
        // Old dots are removed; the old image views go with the replaced adapter.
        indicator.removeAllViews();
        for (int i = 0; i < infos.size(); i++) {
            final int position = i;
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.with(context).load(infos.get(i).getUrl()).into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured for this image, not the pager's current item.
                    listener.onImageClick(infos.get(position), position, v);
                }
            });
            views.add(image);

            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(0xffffffff);
            View dotView = new View(context);
            dotView.setBackgroundDrawable(dot);
            // Only the first dot starts fully opaque, to mark page 0.
            dotView.setAlpha(i == 0 ? 1f : 0.4f);
            // 7dp dots with 3dp on each side.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(7), dp(7));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            indicator.addView(dotView, lp);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same prebuilt view is added and returned as the key, which isViewFromObject
                // compares by identity.
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Starts the timer for the new pages when wheel is on.
        schedule();
    }

    /** Restarts the wait before the next automatic page. */
    private void schedule() {
        if (handler != null) {
            handler.removeCallbacks(next);
            if (wheel) {
                handler.postDelayed(next, time);
            }
        }
    }

    /**
     * Converts dp to pixels, truncated; for example, density 1.5 gives dp(7) = 10.
     */
    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
