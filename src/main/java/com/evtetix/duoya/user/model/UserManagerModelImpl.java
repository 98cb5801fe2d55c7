/*
 * Posts blacklist add, blacklist removal and report requests with xUtils and reports each outcome
 * to the matching UserManagerModelCallBack method. Unlike the account calls, the server's msg is
 * never read: only flag is checked, and the message shown is fixed per outcome. All three use the
 * same codes: 1 when flag is true, 0 when false, 21 when the reply cannot be parsed or lacks flag,
 * and 42 when the HTTP request fails. Each call builds its own HttpUtils, so requests share no
 * state.
 */
package com.evtetix.duoya.user.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.user.listener.UserManagerModelCallBack;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class UserManagerModelImpl implements UserManagerModel {
    @Override
    public void doBlackUser(String suiUserCode, String blackUserCode, final UserManagerModelCallBack callBack) {
        String url = Url.getDoBlackUserUrl();

        RequestParams params = new RequestParams();
        params.addBodyParameter("suiUserCode", suiUserCode);
        params.addBodyParameter("blackUserCode", blackUserCode);

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                RequestResult result = new RequestResult();
                try {
                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                    // A missing flag makes getBoolean return null, whose unboxing throws and sends
                    // the call to the catch with code 21 instead of 0.
                    if (jsonObject.getBoolean("flag")) {
                        result.code = 1;
                        result.msg = "已加入黑名单";
                    } else {
                        result.code = 0;
                        result.msg = "拉黑失败，请检查后重试";
                    }
                    callBack.doBlackUserCallBack(result);
                } catch (Exception e) {
                    result.msg = "修改不成功(21)";
                    result.code = 21;
                    callBack.doBlackUserCallBack(result);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                RequestResult result = new RequestResult();
                result.code = 42;
                result.msg = "修改不成功(42)";
                callBack.doBlackUserCallBack(result);
            }
        });
    }

    @Override
    public void deleteBlackUser(String suiUserCode, String blackUserCode, String suiImName, String blackImName, final UserManagerModelCallBack callback) {
        String url = Url.getDeleteBlackUserUrl();

        RequestParams params = new RequestParams();
        params.addBodyParameter("suiUserCode", suiUserCode);
        params.addBodyParameter("blackUserCode", blackUserCode);
        params.addBodyParameter("suiImName", suiImName);
        params.addBodyParameter("blackImName", blackImName);

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                RequestResult result = new RequestResult();
                try {
                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                    if (jsonObject.getBoolean("flag")) {
                        result.code = 1;
                        result.msg = "移除成功";
                    } else {
                        result.code = 0;
                        result.msg = "移除失败，请检查后重试";
                    }
                    callback.deleteBlackUserCallBack(result);
                } catch (Exception e) {
                    result.msg = "修改不成功(21)";
                    result.code = 21;
                    callback.deleteBlackUserCallBack(result);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                RequestResult result = new RequestResult();
                result.code = 42;
                result.msg = "修改不成功(42)";
                callback.deleteBlackUserCallBack(result);
            }
        });
    }

    @Override
    public void doAccusation(String saiDeviceNo, String saiResourceCode, String saiResourceType, final UserManagerModelCallBack callback) {
        String url = Url.getDoAccusationUrl();

        RequestParams params = new RequestParams();
        params.addBodyParameter("saiDeviceNo", saiDeviceNo);
        params.addBodyParameter("saiResourceCode", saiResourceCode);
        params.addBodyParameter("saiResourceType", saiResourceType);

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                RequestResult result = new RequestResult();
                try {
                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                    if (jsonObject.getBoolean("flag")) {
                        result.code = 1;
                        result.msg = "举报成功";
                    } else {
                        result.code = 0;
                        result.msg = "举报失败，请检查后重试";
                    }
                    callback.doAccusationCallBack(result);
                } catch (Exception e) {
                    result.msg = "修改不成功(21)";
                    result.code = 21;
                    callback.doAccusationCallBack(result);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                RequestResult result = new RequestResult();
                result.code = 42;
                // Unlike the other two operations, a network failure here reports a
                // report-specific message, still with code 42.
                result.msg = "举报失败，请检查后重试(42)";
                callback.doAccusationCallBack(result);
            }
        });
    }
}
