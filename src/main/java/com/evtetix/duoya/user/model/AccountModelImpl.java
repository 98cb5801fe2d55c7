/*
 * Sends account requests (password change, binding verification code, binding, binding-code check)
 * as asynchronous xUtils POSTs and turns each JSON reply into a RequestResult for an
 * AccountModelCallBack. Every reply is read the same way: msg is copied, flag true gives code 1,
 * false gives 0, any parsing exception gives 21, and an HTTP failure gives 42. The httpUtils field
 * is shared state: getBinDingYZM replaces it with a fresh instance, while doBinDing and checkCode
 * send through whatever instance the field holds at the time. A successful binding also stores the
 * returned user locally and makes it the current user.
 */
package com.evtetix.duoya.user.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysUserInfo;
import com.evtetix.duoya.user.listener.AccountModelCallBack;
import com.evtetix.lib.util.encryption.EncrypMD5;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.security.NoSuchAlgorithmException;

public class AccountModelImpl implements AccountModel {
    /**
     * Both passwords are hashed before the request is built, and the result goes to doEnd from the
     * inherited ModelCallBack, not to a method declared in AccountModelCallBack.
     */
    @Override
    public void changePwd(String userName, String oldPwd, String newPwd, final AccountModelCallBack callBack) {
        String oldPW, newPW;
        // Only the hexString output of EncrypMD5 for each password is put in the body; if the
        // digest algorithm is unavailable the method returns before any request is built or sent.
        try {
            EncrypMD5 md5 = new EncrypMD5();
            oldPW = EncrypMD5.hexString(md5.eccrypt(oldPwd));
            newPW = EncrypMD5.hexString(md5.eccrypt(newPwd));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return;
        }

        RequestParams param = new RequestParams();
        param.addBodyParameter("suiUserName", userName);
        param.addBodyParameter("oldPwd", oldPW);
        param.addBodyParameter("newPwd", newPW);

        String url = Url.getChangePwdUrl();
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, param, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                RequestResult result = new RequestResult();
                try {
                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                    result.msg = jsonObject.getString("msg");
                    // getBoolean returns a Boolean, so a reply without flag unboxes null here,
                    // throws, and lands in the catch as code 21; e.g. {"msg":"ok"} yields code 21,
                    // while {"flag":true,"msg":"ok"} yields code 1 with msg ok.
                    if (jsonObject.getBoolean("flag")) {
                        result.code = 1;
                    } else {
                        result.code = 0;
                    }
                    callBack.doEnd(result);
                } catch (Exception e) {
                    result.msg = "修改不成功(21)";
                    result.code = 21;
                    callBack.doEnd(result);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                RequestResult result = new RequestResult();
                result.code = 42;
                result.msg = "修改不成功(42)";
                callBack.doEnd(result);
            }
        });
    }

    /**
     * Shared sender for the binding calls; it is set at construction, so doBinDing and checkCode
     * have an instance even if getBinDingYZM was never called, and each getBinDingYZM call
     * replaces it.
     */
    HttpUtils httpUtils = new HttpUtils();

    @Override
    public void getBinDingYZM(String accounts, final String verificationType, final AccountModelCallBack callBack) {
        RequestParams param = new RequestParams();
        param.addBodyParameter("accounts", accounts);
        param.addBodyParameter("verificationType", verificationType);
        httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, Url.getBinDingYZM(), param, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                RequestResult result = new RequestResult();
                try {
                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                    result.msg = jsonObject.getString("msg");
                    if (jsonObject.getBoolean("flag")) {
                        result.code = 1;
                    } else {

                        result.code = 0;
                    }
                    callBack.getBinDingYZM(result);
                } catch (Exception e) {
                    result.msg = "修改不成功(21)";
                    result.code = 21;
                    callBack.getBinDingYZM(result);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                RequestResult result = new RequestResult();
                result.code = 42;
                result.msg = "修改不成功(42)";
                callBack.getBinDingYZM(result);
            }
        });
    }

    @Override
    public void doBinDing(String userName, String accounts, String bindingYZM, final AccountModelCallBack callBack) {
        RequestParams param = new RequestParams();
        param.addBodyParameter("userName", userName);
        param.addBodyParameter("accounts", accounts);
        param.addBodyParameter("registerCode", bindingYZM);
        httpUtils.send(HttpRequest.HttpMethod.POST, Url.doBinDingAccount(), param, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                RequestResult result = new RequestResult();
                try {
                    final JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                    result.msg = jsonObject.getString("msg");
                    // A false flag reports code 0 and returns at once, so the user-saving thread
                    // below is never started for a refused binding.
                    if (!jsonObject.getBoolean("flag")) {
                        result.code = 0;
                        callBack.doBinDingEnd(result);
                        return;
                    }
                    result.code = 1;
                    
                    // Parsing sysUserInfo and the database write run on a new thread, and
                    // doBinDingEnd on the next statement does not wait for it, so
                    // MainApplication.currUser may still hold the previous user when the callback
                    // runs.
                    new Thread(new Runnable() {  
			             public void run() {  
			            	 SysUserInfo user = JSON.parseObject(jsonObject.getString("sysUserInfo"), SysUserInfo.class);
			            	 try {
			            		 // currUser is assigned only after saveOrUpdate returns; a
			            		 // DbException is printed and leaves currUser as it was.
			            		 MainApplication.dbUtils.saveOrUpdate(user);
			            		 MainApplication.currUser = user;
			            	 } catch (DbException e) {
			            		 e.printStackTrace();
			            	 }
			             }  
			        }).start();
                    callBack.doBinDingEnd(result);
                } catch (Exception e) {
                    result.msg = "修改不成功(21)";
                    result.code = 21;
                    callBack.doBinDingEnd(result);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                RequestResult result = new RequestResult();
                result.code = 42;
                result.msg = "修改不成功(42)";
                callBack.doBinDingEnd(result);
            }
        });
    }

    @Override
    public void checkCode(String accounts, String checkYZM, final AccountModelCallBack callBack) {
        RequestParams param = new RequestParams();
        param.addBodyParameter("userName", accounts);
        param.addBodyParameter("registerCode", checkYZM);
        httpUtils.send(HttpRequest.HttpMethod.POST, Url.getCheckChangeBindingCode(), param, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                RequestResult result = new RequestResult();
                try {
                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                    result.msg = jsonObject.getString("msg");
                    if (jsonObject.getBoolean("flag")) {
                        result.code = 1;
                    } else {
                        result.code = 0;
                    }
                    callBack.getBinDingYZM(result);
                } catch (Exception e) {
                    result.msg = "修改不成功(21)";
                    result.code = 21;
                    callBack.getBinDingYZM(result);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                RequestResult result = new RequestResult();
                result.code = 42;
                result.msg = "修改不成功(42)";
                callBack.getBinDingYZM(result);
            }
        });
    }

}
