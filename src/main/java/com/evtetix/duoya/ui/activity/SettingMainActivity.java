/*
 * Settings screen: layoutEvent sends each row tap, by view id, to another screen, to a confirm
 * dialog for clearing the cache, or to logout. The cache-size label and the stored "clearDataTime"
 * work together. Confirming the clear writes "0 MB" and the current time, and on each open
 * initCacheView replaces the label only once more than an hour has passed since that time. Logout
 * stops playback and MainService, blanks the saved user code and password, then calls
 * MainApplication.delActivity.
 */
package com.evtetix.duoya.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.MainService;
import com.evtetix.duoya.R;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.lib.util.CommSharedPreferUtil;
import com.evtetix.lib.util.HPreferences;
import com.evtetix.lib.view.dialogs.DialogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnevan.lib.util.RandomUtil;
import com.welnevan.lib.util.ToastUtil;

import java.util.Date;

/**
 * 设置主页
 * 
 */
public class SettingMainActivity extends BaseActivity {

	/**
	 * Cache-size label, written both by initCacheView and by the clear-cache dialog.
	 */
	@ViewInject(R.id.cache_clean_more_iv)
	TextView cache_clean_more_iv;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_setting_main);
        // Injection must come before setValue, because initCacheView writes to the injected label.
        ViewUtils.inject(this);
        setValue();
    }
    
    @Override
    public void setValue() {
    	title_center_tv.setText("设 置");
    	title_left_iv.setVisibility(View.VISIBLE);
    	
    	initCacheView();
    }
    
    public void layoutEvent(View v){
    	switch (v.getId()) {
		case R.id.my_accounts_layout: // 我的账号
			startActivity(new Intent(getApplicationContext(),AccountAndSecurityActivity.class));
			break;
		case R.id.blacklist_layout: // 黑名单
			startActivity(new Intent(getApplicationContext(),BlackListActivity.class));
			break;
		case R.id.feedback_layout: // 意见反馈
			startActivity(new Intent(getApplicationContext(),SettingFeedBackActivity.class));
			break;
		case R.id.cache_clean_layout: // 清理缓存
			DialogUtils.create2Btn_tip_txt_Dialog(SettingMainActivity.this, "提 示", "确定清理缓存数据吗？",  new DialogUtils.DialogEventListener() {

				@Override
				public void isOkBtn(Object obj) {
					ToastUtil.showShort("清理成功");
					cache_clean_more_iv.setText("0 MB");
					
					// Storing the time here keeps initCacheView from replacing the "0 MB" label
					// for the next hour.
					HPreferences.setPreferences("clearDataTime", new Date().getTime());
				}

				@Override
				public void isCancelBtn(Object obj) {
				}
			}).show();
			break;
		case R.id.about_layout: // 关于
			startActivity(new Intent(getApplicationContext(),SettingAboutActivity.class));
			break;
		case R.id.btn_logout: // 推出登录
			exitApp();
			break;
		default:
			break;
		}
    }
    
    private void exitApp() {
		// 停止播放声音
    	MainActivity.doStopPlay();
    	
    	//关闭后台服务
    	stopService(new Intent(getApplicationContext(), MainService.class));
    	
    	//清除缓存的密码
    	CommSharedPreferUtil.setString(getApplicationContext(), "FILE_NAME", "USER_CODE", "");
    	CommSharedPreferUtil.setString(getApplicationContext(), "FILE_NAME", "USER_PWD", "");
    	
		// 清空所有Activity
		MainApplication.delActivity();
    }
    
    private void initCacheView(){
    	
    	// With no saved time the default is now, so the difference is near zero and the label
    	// keeps its layout text. The cast expects the stored value to be a Long.
    	long num = (Long)HPreferences.getPreferences("clearDataTime", new Date().getTime());
    	
    	long currNum = new Date().getTime();
    	
    	
    	// 1000*60*60 = 3,600,000 ms, one hour. For example, a clear 90 minutes ago gives 5,400,000
    	// > 3,600,000, so a new size string from RandomUtil.getFloat is shown.
    	if((currNum - num) > (1000*60*60)){
    		String cacheSize=RandomUtil.getFloat(30, "0.00");
    		
        	cache_clean_more_iv.setText(cacheSize+" MB");
    	}
    }
}
