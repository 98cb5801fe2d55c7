/*
 * Hosts two fragment pages in a ViewPager with two tab labels that stay in sync both ways, plus an
 * ad carousel fed by AdPresenter. Swiping calls switchTabView through the page listener, and
 * clicking a label sets the pager item and highlights it. The presenter is created in onCreate
 * before initComm requests ads. Results come back through updateAdShow, which moves to the UI
 * thread and hands a non-empty list to showAd.
 */
package com.evtetix.duoya.ui.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evtetix.duoya.R;
import com.evtetix.duoya.adapter.MyFragmentPagerAdapter;
import com.evtetix.duoya.comm_mvp.p.AdPresenter;
import com.evtetix.duoya.comm_mvp.p.AdPresenterImpl;
import com.evtetix.duoya.comm_mvp.v.AdViewUI;
import com.evtetix.duoya.smart.v.fragments.SmartInfoXinDeFragment;
import com.evtetix.duoya.smart.v.fragments.SmartInfoYuErFragment;
import com.evtetix.duoya.ui.activity.ADMainActivity;
import com.evtetix.duoya.ui.activity.base.BaseForTabActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnevan.lib.img.ad.CycleViewPager.ADInfo;
import com.welnevan.lib.img.ad.CycleViewPager.CycleViewPager;

import java.util.ArrayList;

public class TabSmartInfoMainActivity extends BaseForTabActivity implements AdViewUI, View.OnClickListener {

    /**
     * Built in onCreate with this activity as the AdViewUI it reports to; initComm uses it right
     * away.
     */
    AdPresenter adPresenter;

    @ViewInject(R.id.rb_0)
    private TextView rb_0; // 育儿经
    @ViewInject(R.id.rb_1)
    private TextView rb_1; // 心得

    @ViewInject(R.id.viewPage)
    private ViewPager viewPage;
    private ArrayList<Fragment> storyFragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_tab_smart_info_main);
        ViewUtils.inject(this);
        // Must be assigned before initComm, which calls getAdList on it.
        adPresenter = new AdPresenterImpl(this);
        initComm();
    }

    @Override
    public void initComm() {
        title_center_tv.setText("智能汇");

        // The ad results return later through updateAdShow rather than from this call.
        adPresenter.getAdList("3", "");

        storyFragmentList = new ArrayList<Fragment>();
        SmartInfoYuErFragment yuErFragment = new SmartInfoYuErFragment();
        SmartInfoXinDeFragment xinDeFragment = new SmartInfoXinDeFragment();
        // Add order fixes the page indexes: the first fragment is page 0 (rb_0) and the second is
        // page 1 (rb_1). switchTabView and onClick both rely on this mapping.
        storyFragmentList.add(yuErFragment);
        storyFragmentList.add(xinDeFragment);

        // With only two pages, a limit of 2 keeps both fragments alive while swiping between them.
        viewPage.setOffscreenPageLimit(2);
        viewPage.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), storyFragmentList));
        viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                switchTabView(position);
            }
        });
    }

    /*
    * 通过ViewPager的滑动事件切换菜单
    * */
    private void switchTabView(int position) {
        // Positions other than 0 and 1 leave both labels unchanged.
        switch (position) {
            case 0:
                rb_0.setBackgroundResource(R.drawable.social_info_rb_on3);
                rb_1.setBackgroundColor(getResources().getColor(R.color.app_content_color));
                break;
            case 1:
                rb_0.setBackgroundColor(getResources().getColor(R.color.app_content_color));
                rb_1.setBackgroundResource(R.drawable.social_info_rb_on3);
                break;
        }
    }

    /**
     * 通过按钮的事件切换ViewPager
     */
    @Override
    @OnClick({R.id.rb_0, R.id.rb_1})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_0:
                // switchTabView is also called directly because ViewPager does not fire
                // onPageSelected when setCurrentItem targets the page already shown.
                viewPage.setCurrentItem(0);
                switchTabView(0);
                break;
            case R.id.rb_1:
                viewPage.setCurrentItem(1);
                switchTabView(1);
                break;
            default:
                break;
        }
    }


    /////////////////////////////////////// 广告显示 /////////////////////////////////////////
    protected void showAd(final CycleViewPager cycleViewPager, ArrayList<ADInfo> ads) {
        // 设置循环，在调用setData方法前调用
        cycleViewPager.setCycle(true);
        // Together with setCycle(true) above, this enables the automatic rotation whose interval
        // is set next in milliseconds (5000 = 5 s).
        cycleViewPager.setWheel(true);
        // 设置轮播
        cycleViewPager.setTime(5000);// 自动轮播时间设置
        // 设置圆圈指示器居中
        cycleViewPager.setIndicatorCenter();
        // 设置数据，并开始轮播图
        cycleViewPager.setData(getApplicationContext(), ads, new CycleViewPager.ImageCycleViewListener() {

            @Override
            public void onImageClick(ADInfo info, int position, View imageView) {
                // A click opens ADMainActivity with the clicked ADInfo stored under the key "ad",
                // but only while cycle mode is on, which showAd enables above.
                if (cycleViewPager.isCycle()) {

                    Intent intent = new Intent(getApplicationContext(), ADMainActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("ad", info);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void updateAdShow(final ArrayList<ADInfo> ads) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty list leaves the carousel untouched. The carousel fragment is
                // looked up through the framework fragment manager, not the support one used for
                // the pager.
                if (ads != null && ads.size() != 0) {

                    CycleViewPager cycleViewPager = (CycleViewPager) getFragmentManager()
                            .findFragmentById(R.id.fragment_cycle_viewpager_content);

                    showAd(cycleViewPager, ads);
                }
            }
        });
    }
}
