/*
 * Two-page favorites screen: a ViewPager holds a FavoriteWenZhangFragment and a
 * FavoriteTieZiFragment, and two tab strips sit above it. Clicking a tab, its text or its icon
 * only moves the pager. The pager's page-selected callback then records the page in currTab and
 * calls switchTab to restyle the tab backgrounds, so the tab look always follows the pager rather
 * than the click itself. onCreate has to inject the views before calling initComm, because
 * initComm uses viewPage straight away.
 */
package com.evtetix.duoya.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtetix.duoya.R;
import com.evtetix.duoya.adapter.MyFragmentPagerAdapter;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.duoya.ui.fragment.FavoriteTieZiFragment;
import com.evtetix.duoya.ui.fragment.FavoriteWenZhangFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class FavoriteMainActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tab_1)
    LinearLayout tab_1;
    @ViewInject(R.id.tab_2)
    LinearLayout tab_2;

    @ViewInject(R.id.tb_iv1)
    ImageView tb_iv1;
    @ViewInject(R.id.tb_iv2)
    ImageView tb_iv2;


    @ViewInject(R.id.viewPage)
    ViewPager viewPage;

    /**
     * Pages in pager order; indexes 0 and 1 match the tab numbers used in onClick and switchTab.
     */
    ArrayList<Fragment> fragmentList = null;

    /**
     * Index of the page last reported as selected; it starts at 0 to match the pager's first page,
     * and onPageSelected compares against it to skip restyling when nothing changed.
     */
    int currTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_favorite_main);

        // Fills the @ViewInject fields and binds the @OnClick handler; without it viewPage would
        // still be null when initComm runs.
        ViewUtils.inject(this);
        title_center_tv.setText("我的收藏");
        title_left_iv.setVisibility(View.VISIBLE);

        initComm();
    }

    @Override
    public void initComm() {
        // The fragments are built only once, so a repeated initComm call reuses the same instances
        // even though it sets a new adapter.
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();

            FavoriteWenZhangFragment wenZhangFragment = new FavoriteWenZhangFragment();
            FavoriteTieZiFragment tieZiFragment = new FavoriteTieZiFragment();

            fragmentList.add(wenZhangFragment);
            fragmentList.add(tieZiFragment);
        }


        // A limit of 3 is more than the two pages, so once both fragments are created they are
        // kept alive while the user swipes between them.
        viewPage.setOffscreenPageLimit(3);
        viewPage.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reselecting the current page does nothing; positions 0 and 1 update currTab
                // before the restyle.
                if (position != currTab) {
                    switch (position) {
                        case 0:
                            currTab = 0;
                            break;
                        case 1:
                            currTab = 1;
                            break;
                    }
                    switchTab(currTab);
                }
            }
        });
    }

    @Override
    @OnClick({R.id.tab_1, R.id.tab_2, R.id.tb_tv1, R.id.tb_tv2, R.id.tb_iv1, R.id.tb_iv2})
    public void onClick(View v) {
        // Clicks on a tab container or on its text and icon select that tab's page.
        switch (v.getId()) {
            case R.id.tab_1:
            case R.id.tb_tv1:
            case R.id.tb_iv1:
                viewPage.setCurrentItem(0);
                break;
            case R.id.tab_2:
            case R.id.tb_tv2:
            case R.id.tb_iv2:
                viewPage.setCurrentItem(1);
                break;
        }
    }


    /**
     * Sets tab_1 and tab_2 backgrounds so the given index looks active and the other inactive; the
     * parameter shadows the currTab field.
     */
    private void switchTab(int currTab) {
        switch (currTab) {
            case 0:

                tb_iv1.setImageResource(R.mipmap.favorite_main_article_on);

                tab_1.setBackgroundResource(R.drawable.friend_tab_bg_on);
                tab_2.setBackgroundResource(R.drawable.friend_tab_bg_un);

                break;
            case 1:

                tab_1.setBackgroundResource(R.drawable.friend_tab_bg_un);
                tab_2.setBackgroundResource(R.drawable.friend_tab_bg_on);

                break;
        }
    }
}
