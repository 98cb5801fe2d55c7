/*
 * Saves the user's edited profile, first into the local database row for the user's code and then,
 * only if that succeeded, to the server with xUtils HttpUtils. The upload runs asynchronously. The
 * handler field holds the latest request, so a new save cancels one still running. A response body
 * that is a JSON object is parsed back into a SysUserInfo.
 */
package com.evtetix.duoya.services;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysUserInfo;
import com.evtetix.lib.util.CommDateUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Date;

public class UserService {
	/**
	 * Holds the upload in flight; it is replaced on each saveUseInfoToServer call.
	 */
	HttpHandler handler = null;
	Context context;

	public UserService(Context context) {
		this.context = context;
	}

	/**
	 * 
	 * saveUseInfo:(保存用户信息到本地,并上传服务器). <br/>
	 * @param currUserCode
	 * @param suiNickname
	 * @param suiBabyBirthday
	 * @param suiBabySex
	 */
	public void saveUseInfo(String currUserCode, String suiNickname,
			String suiBabyBirthday, String suiBabySex, String suiEmail,
			String suiDescription, String suiProvince, String suiCity,
			String suiDistrict, String suiAddress) {

		boolean saved = saveUseInfoToDb(currUserCode, suiNickname,
				suiBabyBirthday, suiBabySex, suiEmail, suiDescription, suiProvince, suiCity, suiDistrict, suiAddress);
		// A failed local save skips the upload, so the server never receives data the device
		// failed to store.
		if (saved) {
			saveUseInfoToServer(currUserCode, suiNickname, suiBabyBirthday,
					suiBabySex, suiEmail, suiDescription, suiProvince, suiCity, suiDistrict, suiAddress);
		}
	}

	/**
	 * 
	 * saveUseInfoToDb:(保存用户信息到本地). <br/>
	 * @param currUserCode
	 * @param suiNickname
	 * @param suiBabyBirthday
	 * @param suiBabySex
	 * @return
	 */
	private boolean saveUseInfoToDb(String currUserCode, String suiNickname,
			String suiBabyBirthday, String suiBabySex, String suiEmail,
			String suiDescription, String suiProvince, String suiCity,
			String suiDistrict, String suiAddress) {

		boolean success = false;
		try {

			Date birthday;
			// The birthday string is parsed as year-month-day (yyyy-MM-dd).
			birthday = CommDateUtil.getDate(suiBabyBirthday, "yyyy-MM-dd");

			// The row is looked up with the user code as primary key, overwritten field by field,
			// then written back with saveOrUpdate.
			SysUserInfo user = MainApplication.dbUtils.findById(
					SysUserInfo.class, currUserCode);

			user.setSuiNickname(suiNickname);
			user.setSuiBabyBirthday(birthday);
			// suiBabySex must be a decimal integer string, e.g. "1" becomes 1; otherwise
			// Integer.valueOf throws NumberFormatException. Only DbException is caught here, so
			// that and other runtime errors reach the caller.
			user.setSuiBabySex(Integer.valueOf(suiBabySex));
			user.setSuiEmail(suiEmail);
			user.setSuiDescription(suiDescription);
			user.setSuiProvince(suiProvince);
			user.setSuiCity(suiCity);
			user.setSuiDistrict(suiDistrict);
			user.setSuiAddress(suiAddress);
			

			MainApplication.dbUtils.saveOrUpdate(user);

			// success is set only after saveOrUpdate returns, so any DbException leaves it false.
			success = true;

		} catch (DbException e) {
			e.printStackTrace();
		}

		return success;

	}

	/**
	 * 保存用户信息到服务器.<br/>
	 */
	private void saveUseInfoToServer(String currUserCode, String suiNickname,
			String suiBabyBirthday, String suiBabySex, String suiEmail,
			String suiDescription, String suiProvince, String suiCity,
			String suiDistrict, String suiAddress) {

		RequestParams params = new RequestParams();

		params.addBodyParameter("suiCode", currUserCode);
		params.addBodyParameter("suiNickname", suiNickname);
		params.addBodyParameter("suiBabyBirthday", suiBabyBirthday);
		params.addBodyParameter("suiBabySex", suiBabySex);
		params.addBodyParameter("suiProvince", "android");
		params.addBodyParameter("suiCity", "android");
		params.addBodyParameter("suiDistrict ", "android");
		params.addBodyParameter("suiAddress", suiAddress);
		params.addBodyParameter("suiEmail", "");
		params.addBodyParameter("suiDescription", suiDescription);
		String url = Url.HOST + "acti/information.json";
		
		// Cancelling and clearing the earlier handler keeps only one profile upload running; the
		// isCancelled check avoids cancelling twice.
		if (handler != null) {
			if (!handler.isCancelled()) {
				handler.cancel();
			}
			handler = null;
		}

		HttpUtils http = new HttpUtils();

		// send returns at once, and the callback runs when the POST finishes.
		handler = http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo != null) {
							if (responseInfo.result != null) {
								// The body is checked first, then parsed for use.
								if (JSON.isValidObject(responseInfo.result)) {
									JSONObject jsonObj = JSON
											.parseObject(responseInfo.result);

									// The profile is read from the sysUserInfo key of the response
									// object.
									SysUserInfo user = JSON.parseObject(jsonObj
											.getString("sysUserInfo"),
											SysUserInfo.class);
								}
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

	}

}
