/*
 * First step of a sign-up screen. It reads the username, password, nickname, birthday and an
 * optional code from the form, checks them locally, and then asks the server whether the username
 * is free. onClick sends the register tap to doRegist, which checks the network, runs isUsability,
 * shows the shared loading dialog and posts the name to acti/userunique.json. When the server's
 * flag is true, the password is hashed and all values go as extras to LoginRegist2Activity, and
 * this screen finishes. Every failure path ends in doFailure, which shows a toast and hides the
 * loading dialog.
 */
package com.evtetix.duoya.user.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evtetix.duoya.R;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.lib.util.CommStringUtil;
import com.evtetix.lib.util.NetUtil;
import com.evtetix.lib.util.RegularUtil;
import com.welnevan.lib.util.ToastUtil;
import com.evtetix.lib.util.encryption.EncrypMD5;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welnevan.lib.util.StringUtil;
import com.welnevan.lib.view.dialog.DialogForLoading;
import com.welnevan.lib.view.dialog.MyDatePickerDialog;

import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class LoginRegistActivity extends BaseActivity implements View.OnClickListener{
	private EditText regist_username_et, regist_nickname_et, regist_pwd_et, regist_icode_et;
	private TextView regist_birthday_et;
	private ImageView pwd_visibility_iv;
	
	/**
	 * True while the password field is masked. Each tap on the eye icon flips it, and it chooses
	 * the next input type and icon.
	 */
	boolean isPwdType = true;
	
	/**
	 * Created on the first valid submit and reused after that. Both the success runnable and
	 * doFailure dismiss it.
	 */
	private DialogForLoading dialog;
	/**
	 * Handle of the latest uniqueness request. doRegist cancels it before starting another one.
	 */
	HttpHandler handler = null;
	
	/**
	 * Written only inside the success runnable and read right away for the intent extra.
	 */
	String passwordMd5 = "";
	/**
	 * Empty string when the code field is blank, so the extra is never null.
	 */
	String icode = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_login_regist,R.mipmap.back_btn);
		// initView looks views up by id, so it must follow setLayout, and setListener uses the
		// fields initView fills, so it must follow initView.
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
		regist_nickname_et = (EditText) findViewById(R.id.regist_nickname_et);
		regist_birthday_et = (TextView) findViewById(R.id.regist_birthday_et);
		regist_icode_et = (EditText) findViewById(R.id.regist_icode_et);
		
		pwd_visibility_iv = (ImageView) findViewById(R.id.pwd_visibility_iv);
	}

	@Override
	public void setListener() {
		regist_birthday_et.setOnClickListener(this);
		findViewById(R.id.btn_regist).setOnClickListener(this);
		
		findViewById(R.id.pwd_visibility_iv).setOnClickListener(this);
	}

	@Override
	public void setValue() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_regist:
			// Raw field text is read at tap time with no trimming, so spaces count toward the
			// length limits in isUsability.
			String username_et = regist_username_et.getText().toString();
			String pwd_et = regist_pwd_et.getText().toString();
			String nickname_et = regist_nickname_et.getText().toString();
			String birthday_et = regist_birthday_et.getText().toString();
			String icode_et = regist_icode_et.getText().toString();
			doRegist(username_et, pwd_et, icode_et, nickname_et, birthday_et);
			
			break;
		case R.id.pwd_visibility_iv:
			if (isPwdType) {
				regist_pwd_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				// Changing the input type can move the cursor, so it is put back at the end of the
				// text.
				Selection.setSelection(regist_pwd_et.getText(), regist_pwd_et.getText().length());
				
				pwd_visibility_iv.setImageResource(R.mipmap.pwd_visible);
				isPwdType = false;
			} else {
				regist_pwd_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				Selection.setSelection(regist_pwd_et.getText(), regist_pwd_et.getText().length());

				pwd_visibility_iv.setImageResource(R.mipmap.pwd_gone);
				isPwdType = true;
			}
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
						
						// For example, pieces "2015", "3" and "7" give "2015-3-7". The pieces are
						// strings from the dialog and are joined as they arrive.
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
	 * Only the username is sent here. The password and the other values stay in the captured final
	 * parameters until the server says the name is free.
	 */
	private void doRegist(final String username_et, final String pwd_et, final String icode_et, final String nickname_et, final String birthday_et) {
		// 检测网络
		if (!NetUtil.isConnected(getApplicationContext())
				.equalsIgnoreCase("OK")) {
			ToastUtil.showToast(getApplicationContext(), // 提示窗
					NetUtil.isConnected(getApplicationContext()));// 提示的内容
		} else {
			if (isUsability(username_et, pwd_et, nickname_et, birthday_et)) {

				// The loading dialog is built lazily once, and later calls only re-show it if it
				// is hidden.
				if (dialog == null) {
					dialog = new DialogForLoading(LoginRegistActivity.this, "正在发送...");
					dialog.show();
				} else {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
				RequestParams params = new RequestParams();
				params.addBodyParameter("name", username_et);

				// Any earlier request still running is cancelled, so a second tap does not leave
				// two checks in flight.
				if (handler != null) {
					if (!handler.isCancelled()) {
						handler.cancel(); // 取消请求
					}
				}
				handler = new HttpUtils().send(HttpRequest.HttpMethod.POST,
						Url.HOST + "acti/userunique.json", params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {

									// A null or non-JSON body counts as failure.
									if(responseInfo == null || responseInfo.result == null || !JSON.isValidObject(responseInfo.result)){
										doFailure();
									}else{
										// A flag of true means the username is not taken yet.
										final boolean flag = JSON.parseObject(responseInfo.result).getBoolean("flag");
										// The outcome touches views and starts an activity, so it
										// runs on the UI thread.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (flag) {
													icode = StringUtil.isNullOrNothing(icode_et) ? "" : icode_et;
													String passwordEncode = pwd_et;
													try {
														EncrypMD5 md5 = new EncrypMD5();
														byte[] resultBytes = md5.eccrypt(passwordEncode);
														passwordMd5 = EncrypMD5.hexString(resultBytes);
														
														// An empty hash counts as failure and nothing is
														// passed on.
														if(CommStringUtil.isNullOrNothing(passwordMd5)){
															doFailure();
															return;
														}
													} catch (NoSuchAlgorithmException e) {
														e.printStackTrace();
														
														doFailure();
														return;
													}
													
													
													// The next registration step gets the values as
													// typed, the hex hash instead of the plain password,
													// and the birthday in picker text form.
													Intent intent = new Intent(getApplicationContext(), LoginRegist2Activity.class);
													intent.putExtra("nickname_et", nickname_et);
													intent.putExtra("suiUsername", username_et);
													intent.putExtra("passwordMd5", passwordMd5);
													intent.putExtra("suiBabyBirthday", birthday_et);
													intent.putExtra("deviceType", "android");
													intent.putExtra("invitationCode", icode);
													startActivity(intent);
													// Finishing removes this screen, so going back from
													// the next step does not return here.
													finish();
												} else {
													ToastUtil.showToast(getApplicationContext(), "帐号已存在,可尝试找回密码");
												}
												// This runs for both flag outcomes. The early
												// returns above have already dismissed the dialog
												// through doFailure.
												if (dialog != null
														&& dialog.isShowing()) {
													dialog.dismiss();
												}
								
											}
										});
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
	 * Checks run in a fixed order, and the first one that fails shows its own toast and returns
	 * false. The username must be an email or a mobile number, the password 6 to 18 characters
	 * inclusive (5 is rejected, 18 accepted), the nickname 1 to 32 characters, and the birthday at
	 * least 5 characters.
	 */
	private boolean isUsability(final String username_et, final String pwd_et, final String nickname_et, final String birthday_et){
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
			ToastUtil.showToast(getApplicationContext(), "用户名应为手机号或邮箱地址");
		}
			
		return z;
	}
	
	/**
	 * Shared exit for every failure. It can be called more than once because it checks isShowing
	 * before dismissing.
	 */
	private void doFailure(){
		ToastUtil.showToast(getApplicationContext(), "注册失败,请稍后重试");
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

	}

}
