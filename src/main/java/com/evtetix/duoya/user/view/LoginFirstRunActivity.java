/*
 * First-run guide shown as paged fragments through CirclePageIndicatorFragmentActivity, which
 * calls setFragmentList to get its pages. Four image pages come first, then a fifth page built
 * from a layout whose login_register view opens LoginActivity. That tap also stores isFirstRunning
 * as false in the "FILE_NAME" preferences and closes the guide.
 */
package com.evtetix.duoya.user.view;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evtetix.duoya.R;
import com.evtetix.lib.modularity.launcher.welcome1.CirclePageIndicatorFragmentActivity;
import com.evtetix.lib.modularity.launcher.welcome1.ContentFragmentManager;
import com.evtetix.lib.util.CommSharedPreferUtil;

import java.util.ArrayList;

/**
 * 首次使用-引导
 */
public class LoginFirstRunActivity extends CirclePageIndicatorFragmentActivity {
    /**
     * The order of the list is the page order; the clickable last page has to be added after the
     * four image pages.
     */
    @Override
    public ArrayList<Fragment> setFragmentList() {
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(ContentFragmentManager.getFragment(R.mipmap.launcher_1)); //启动的第一个页
        fragmentList.add(ContentFragmentManager.getFragment(R.mipmap.launcher_2)); //第二个页
        fragmentList.add(ContentFragmentManager.getFragment(R.mipmap.launcher_3)); //第三个页面
        fragmentList.add(ContentFragmentManager.getFragment(R.mipmap.launcher_4)); //第四个页面
        //第五个页面

        ArrayList<Integer> clickList = new ArrayList<Integer>();
        // Only view ids in clickList get the listener below, so login_register is the only control
        // on the last page that leaves the guide.
        clickList.add(R.id.login_register);   //跳转到登录页面
        fragmentList.add(ContentFragmentManager.getFragment(R.layout.fragment_login_first_event, clickList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class)); //跳转到登录页面
                //跳转后该页标识完成
                CommSharedPreferUtil.setBoolean(getApplicationContext(), "FILE_NAME", "isFirstRunning", false);
                LoginFirstRunActivity.this.finish();
            }
        }));
        return fragmentList;
    }
}
