/*
 * Shows a swipeable set of pictures and returns to the previous screen when one is tapped.
 * onCreate reads the URL list once. An anonymous PagerAdapter builds one ImageView per page on
 * demand and hands the loading to Universal Image Loader with the app's square display options.
 * Every page registers the activity as its click listener, which is how a tap reaches onClick.
 */
package com.evtetix.comm.imgs.show;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Full-screen pager over the image URLs in "image_urls", opened at "image_index"; a tap closes it.
 */
public class ImagePagerActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        final ArrayList<String> urls = getIntent().getStringArrayListExtra("image_urls");
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A missing extra gives an empty pager instead of a crash, and instantiateItem is
                // then never called.
                return urls == null ? 0 : urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The object returned by instantiateItem is the ImageView itself, so an identity
                // check is enough to match a view to its page.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(ImagePagerActivity.this);
                iv.setOnClickListener(ImagePagerActivity.this);
                ImageLoader.getInstance().displayImage(urls.get(position), iv, MainApplication.optionsSquare);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages that leave the pager's offscreen window are removed here, and
                // instantiateItem builds them again, with a fresh image load, when the user swipes
                // back.
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
