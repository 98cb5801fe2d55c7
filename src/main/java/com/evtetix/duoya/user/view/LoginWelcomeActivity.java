/*
 * Splash screen that fades in its layout and refreshes location when online. On each start it
 * decides on a background thread between the login screen and the main screen, using the user
 * code, name and password that registration stores in shared preferences. If any value is empty or
 * the chat helper reports no login, it waits 3 seconds and opens login. Otherwise it sets
 * MainApplication.currUserCode, loads local groups and conversations, pads the wait to at least 3
 * seconds and opens the main screen. Either branch finishes this activity.
 */
package com.evtetix.duoya.user.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.em.EmHXSDKHelper;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.lib.util.CommSharedPreferUtil;
import com.evtetix.lib.util.CommStringUtil;
import com.evtetix.lib.util.NetUtil;
import com.welnevan.lib.map.location.LocationUtil;

public class LoginWelcomeActivity extends BaseActivity {

    private RelativeLayout rootLayout;
    private ImageView iv_ad;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_welcome);
        MainApplication.addActivity(this);

        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);

        iv_ad = (ImageView) findViewById(R.id.iv_ad);


        // The whole layout fades from 30% to full opacity over 1.5 seconds.
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(1500);

        rootLayout.startAnimation(animation);

        // Location is refreshed only when NetUtil reports "OK".
        if (NetUtil.isConnected(this).equals("OK")) {
            LocationUtil.resetLocationInfo(getApplicationContext());
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // A plain thread keeps the sleeps and the chat data loading off the UI thread; the next
        // activity is started from this thread.
        new Thread(new Runnable() {

            @Override
            public void run() {

                String userCode = CommSharedPreferUtil.getString(getApplicationContext(), "FILE_NAME", "USER_CODE", "");
                String userName = CommSharedPreferUtil.getString(getApplicationContext(), "FILE_NAME", "USER_NAME", "");
                String pwd = CommSharedPreferUtil.getString(getApplicationContext(), "FILE_NAME", "USER_PWD", "");

                // All three stored values must be non-empty and the chat helper must report a
                // login; failing any one sends the user to login.
                if (CommStringUtil.isNullOrNothing(userCode) || CommStringUtil.isNullOrNothing(userName)
                        || CommStringUtil.isNullOrNothing(pwd) || !EmHXSDKHelper.getInstance().isLogined()) {
                    // 首先跳转到登录界面,进行登录
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                    }
                    gotoLoginActivity();
                } else {
                    
                    MainApplication.currUserCode = userCode;

                    long start = System.currentTimeMillis();
                    // 加载所有本地群和会话
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();

                    // Only the remaining time is slept. Example: loading takes 1200 ms, so the
                    // thread sleeps 1800 ms; at 3000 ms or more it does not sleep.
                    long costTime = System.currentTimeMillis() - start;

                    // 至少停留3秒后再进入主页面
                    if (3000 - costTime > 0) {
                        try {
                            Thread.sleep(3000 - costTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    gotoMainActivity(userName, pwd);
                }

            }
        }).start();
    }

    private void gotoFirstActivity() {
        Intent login = new Intent(getApplicationContext(), LoginFirstRunActivity.class);
        startActivity(login);
        finish();
    }

    private void gotoLoginActivity() {
        Intent login = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(login);
        finish();
    }

    /**
     * Hands the stored name and password to the main screen through the "name" and "pwd" extras.
     */
    private void gotoMainActivity(String userName, String pwd) {
        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        mainIntent.putExtra("name", userName);
        mainIntent.putExtra("pwd", pwd);
        startActivity(mainIntent);
        finish();
    }

	
}
