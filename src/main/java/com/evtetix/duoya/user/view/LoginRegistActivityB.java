/*
 * One-step sign-up screen. It checks the username, the password and its confirmation, the nickname
 * and the birthday, hashes the password on the device and posts everything to acti/register.json.
 * onClick sends the register tap to doRegist, which checks the network, runs isUsability, shows
 * the loading dialog and sends the request. A reply holding a sysUserInfo object with a non-empty
 * suiCode becomes the current user: it is set on MainApplication, saved through dbUtils and
 * written to shared preferences. fillInMore then shows a dialog that leads either to profile
 * editing or to the main screen. Every failure ends in doFailure, which shows a toast and hides
 * the loading dialog.
 */
package com.evtetix.duoya.user.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysUserInfo;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.lib.util.CommSharedPreferUtil;
import com.evtetix.lib.util.CommStringUtil;
import com.evtetix.lib.util.NetUtil;
import com.evtetix.lib.util.RegularUtil;
import com.welnevan.lib.util.ToastUtil;
import com.evtetix.lib.util.encryption.EncrypMD5;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welnevan.lib.view.dialog.DialogForLoading;
import com.welnevan.lib.view.dialog.MyDatePickerDialog;

import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class LoginRegistActivityB extends BaseActivity implements View.OnClickListener{
	private EditText regist_username_et, regist_pwd_et, regist_pwd_et2, regist_nickname_et;
	private TextView regist_birthday_et;
	
	private DialogForLoading dialog;
	/**
	 * Handle of the latest register request. Each submit cancels it before replacing it.
	 */
	HttpHandler handler = null;
	
	/**
	 * Result dialog built on the first call to fillInMore and reused after that.
	 */
	AlertDialog fillInDlg = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_login_regist,R.mipmap.back_btn);
		// initView looks views up by id, so it must follow setLayout, and setListener depends on
		// the fields it fills.
		initView();
		setListener();
		setValue();
	}

	@Override
	public void initView() {
		title_center_tv.setText(R.string.register);
		title_left_iv.setVisibility(View.VISIBLE);
		regist_username_et = (EditText) findViewById(R.id.regist_username_et);
		regist_pwd_et = (EditText) findViewById(R.id.regist_pwd_et);
		// Confirmation field, used only for the match check in isUsability.
		regist_pwd_et2 = (EditText) findViewById(R.id.regist_pwd_et2);
		regist_nickname_et = (EditText) findViewById(R.id.regist_nickname_et);
		regist_birthday_et = (TextView) findViewById(R.id.regist_birthday_et);
	}

	@Override
	public void setListener() {
		regist_birthday_et.setOnClickListener(this);
		findViewById(R.id.btn_regist).setOnClickListener(this);
	}

	@Override
	public void setValue() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_regist:
			String username_et = regist_username_et.getText().toString();
			String pwd_et = regist_pwd_et.getText().toString();
			String pwd_et2 = regist_pwd_et2.getText().toString();
			String nickname_et = regist_nickname_et.getText().toString();
			String birthday_et = regist_birthday_et.getText().toString();
			doRegist(username_et, pwd_et, pwd_et2, nickname_et, birthday_et);
			
			break;
		case R.id.regist_birthday_et:
			// The picker opens on today's date.
			final Calendar c = Calendar.getInstance();
			MyDatePickerDialog myDatePickerDialog = new MyDatePickerDialog(this, 0,
				new MyDatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker startDatePicker,
							String startYear, String startMonthOfYear,
							String startDayOfMonth) {
						// For example, pieces "2015", "3" and "7" give "2015-3-7", the format that
						// is sent as suiBabyBirthday.
						regist_birthday_et.setText(startYear + "-"
								+ startMonthOfYear + "-" + startDayOfMonth);
				
					}
				},
				c.get(Calendar.YEAR), 
				c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), false);
			myDatePickerDialog.show();
			break;
		}
	}
	
	/**
	 * The password is hashed before anything is sent, so the request carries only the hex string
	 * under "password".
	 */
	private void doRegist(final String username_et, final String pwd_et, final String pwd_et2, final String nickname_et, final String birthday_et) {
		// 检测网络
		if (!NetUtil.isConnected(getApplicationContext())
				.equalsIgnoreCase("OK")) {
			ToastUtil.showToast(getApplicationContext(), // 提示窗
					NetUtil.isConnected(getApplicationContext()));// 提示的内容
		} else {
			if (isUsability(username_et, pwd_et, pwd_et2, nickname_et, birthday_et)) {

				// The loading dialog is built lazily once and only re-shown if it is hidden.
				if (dialog == null) {
					dialog = new DialogForLoading(LoginRegistActivityB.this, "正在注册...");
					dialog.show();
				} else {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
				String passwordMd5 = "";
				String passwordEncode = pwd_et;
				try {
					EncrypMD5 md5 = new EncrypMD5();
					byte[] resultBytes = md5.eccrypt(passwordEncode);
					passwordMd5 = EncrypMD5.hexString(resultBytes);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
					
					// If the hash cannot be made, no request is sent.
					doFailure();
					return;
				}
				
				// An empty hex result stops here with its own message, hides the loading dialog
				// and sends nothing.
				if(CommStringUtil.isNullOrNothing(passwordMd5)){
					ToastUtil.showToast(getApplicationContext(), "密码不安全，请修改后重试");
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					return;
				}
				
				RequestParams params = new RequestParams();
				params.addBodyParameter("nickname", nickname_et);
				params.addBodyParameter("suiUsername", username_et);
				params.addBodyParameter("password", passwordMd5);
				params.addBodyParameter("suiBabyBirthday", birthday_et);
				params.addBodyParameter("deviceType", "android");

				// Any earlier register request still running is cancelled before the new one is
				// stored in handler.
				if (handler != null) {
					if (!handler.isCancelled()) {
						handler.cancel(); // 取消请求
					}
				}
				handler = new HttpUtils().send(HttpRequest.HttpMethod.POST,
						Url.HOST + "acti/register.json", params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {

									// A null or non-JSON body counts as failure.
									if(responseInfo == null || responseInfo.result == null || !JSON.isValidObject(responseInfo.result)){
										doFailure();
									}else{
										// The nested "sysUserInfo" value is read as a string and
										// parsed again into SysUserInfo. A null user goes to
										// doFailure.
										String sysUserInfoStr = JSON.parseObject(responseInfo.result).getString("sysUserInfo");
										
										SysUserInfo user = JSON.parseObject(sysUserInfoStr, SysUserInfo.class);
										if(user == null){
											doFailure();
										}else{
											try {
												
												// A user without a suiCode is treated as a failed
												// registration, and nothing is stored.
												if(CommStringUtil.isNullOrNothing(user.getSuiCode())){
													doFailure();
												}else{
													// The code is set in memory first and then saved to
													// the database. If saveOrUpdate throws DbException,
													// the catch goes to doFailure and the preference
													// writes below are skipped.
													MainApplication.currUserCode = user.getSuiCode();
													MainApplication.dbUtils.saveOrUpdate(user);
													// The code, username and password are stored under
													// fixed keys in the "FILE_NAME" preference store.
													// The password value is whatever the server returned
													// in suiPassword.
													CommSharedPreferUtil.setString(getApplicationContext(), "FILE_NAME", "USER_CODE", user.getSuiCode());
													CommSharedPreferUtil.setString(getApplicationContext(), "FILE_NAME", "USER_NAME", user.getSuiUsername());
													CommSharedPreferUtil.setString(getApplicationContext(), "FILE_NAME", "USER_PWD", user.getSuiPassword());
													
													// The loading dialog is hidden before the result
													// dialog opens, so the two do not overlap.
													if (dialog != null && dialog.isShowing()) {
														dialog.dismiss();
													}
													
													// The dialog shows the values the user typed, not
													// the ones the server returned.
													fillInMore(username_et, nickname_et, birthday_et);
												}
											} catch (DbException e) {
												e.printStackTrace();
												
												doFailure();
											}
										}
									}
								
							}

							@Override
							public void onFailure(HttpException e,
									String s) {
								doFailure();
							}

						});
			}
		}
	}
	
	/**
	 * Same ordered checks as in the other sign-up screen, plus a confirmation step after the
	 * password length check. The first failure shows its toast and returns false. The password
	 * must be 6 to 18 characters, the nickname 1 to 32, and the birthday at least 5 characters.
	 */
	private boolean isUsability(final String username_et, final String pwd_et, final String pwd_et2, final String nickname_et, final String birthday_et){
		boolean z = false;
		if(CommStringUtil.isNullOrNothing(username_et)){
			ToastUtil.showToast(getApplicationContext(), "请填写手机号或邮箱");
		}else if(RegularUtil.checkEmail(username_et) || RegularUtil.isMobileNO(username_et)){
			if(CommStringUtil.isNullOrNothing(pwd_et)){
				ToastUtil.showToast(getApplicationContext(), "请填写密码");
			}else if(pwd_et.length() < 6){
				ToastUtil.showToast(getApplicationContext(), "密码长度不能小于6个字符");
			}else if(pwd_et.length() > 18){
				ToastUtil.showToast(getApplicationContext(), "密码长度不能大于18个字符");
			}else if(CommStringUtil.isNullOrNothing(pwd_et2)){
				ToastUtil.showToast(getApplicationContext(), "请填写确认密码");
			}else if(!pwd_et2.equals(pwd_et)){
				ToastUtil.showToast(getApplicationContext(), "两次输入的密码不一致");
			}else if(CommStringUtil.isNullOrNothing(nickname_et)){
				ToastUtil.showToast(getApplicationContext(), "请填写昵称");
			}else if(nickname_et.length() < 1){
				ToastUtil.showToast(getApplicationContext(), "昵称长度不能小于1个字符");
			}else if(nickname_et.length() > 32){
				ToastUtil.showToast(getApplicationContext(), "昵称长度不能大于32个字符");
			}else if(CommStringUtil.isNullOrNothing(birthday_et)){
				ToastUtil.showToast(getApplicationContext(), "请选择生日");
			}else if(birthday_et.length() < 5){
				ToastUtil.showToast(getApplicationContext(), "请选择生日");
			}else{
				z = true;
			}
		}else{
			ToastUtil.showToast(getApplicationContext(), "用户名应为手机号或邮箱");
		}
			
		return z;
	}
	
	/**
	 * Shows the result dialog after a successful registration. Both of its buttons finish this
	 * screen and then dismiss the dialog.
	 */
	private void fillInMore(final String username_et, final String nickname_et, final String birthday_et){
		
		if (fillInDlg == null) {
			fillInDlg = new AlertDialog.Builder(this).create();
		} else {
			// A dialog still on screen is cancelled before it is shown again with new values.
			if (fillInDlg.isShowing()) {
				fillInDlg.cancel();
			}
		}

		// Content is set after show() because AlertDialog installs its own layout when first
		// shown, which would replace content set earlier.
		fillInDlg.show();
		Window window = fillInDlg.getWindow();
		window.setContentView(R.layout.activity_login_regist_success_dialog);
		
		// These ids belong to the dialog layout. The local TextViews hide the activity fields of
		// the same names.
		TextView regist_username_et = (TextView) window.findViewById(R.id.regist_username_et);
		TextView regist_nickname_et = (TextView) window.findViewById(R.id.regist_nickname_et);
		TextView regist_birthday_et = (TextView) window.findViewById(R.id.regist_birthday_et);
		
		regist_username_et.setText(username_et);
		regist_nickname_et.setText(nickname_et);
		regist_birthday_et.setText(birthday_et);

		window.findViewById(R.id.btn_regist).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentMyInfoEdit = new Intent(getApplicationContext(), UserInfoEditActivity.class);
				// A where value of 1 tells the edit screen that it was opened from registration.
				intentMyInfoEdit.putExtra("where", 1);	// 注册
				startActivity(intentMyInfoEdit);
				finish();
				
				fillInDlg.dismiss();
			}
		});
		window.findViewById(R.id.btn_regist_calcel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
				// Empty name and pwd extras are passed when the user skips profile editing.
				mainIntent.putExtra("name", "");
				mainIntent.putExtra("pwd", "");
				startActivity(mainIntent);
				finish();
				
				fillInDlg.dismiss();
			}
		});
	
	}
	
	/**
	 * Shared exit for every failure. It is safe to call more than once because it checks isShowing
	 * before dismissing.
	 */
	private void doFailure(){
		ToastUtil.showToast(getApplicationContext(), "注册失败,请稍后重试");
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

	}

}
