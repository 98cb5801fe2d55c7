/*
 * Sends follow and unfollow POST requests to two fixed paths on the shared server host and turns
 * each reply into a RequestResult passed to the listener the caller supplies. Each call builds its
 * own HttpUtils, and the reply arrives later through the xUtils callback, so the calling method
 * returns before the listener runs. Code 1 means the server's "flag" was true. Every other path
 * gives code 0 with a message: a false flag, a missing or non-object body, a parse error or a
 * transport error.
 */
package com.evtetix.duoya.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.model.inter.IFriendModel;
import com.evtetix.duoya.presenter.FriendPresenter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class FriendModel implements IFriendModel {
    FriendPresenter friendPresenter;

    public FriendModel(FriendPresenter friendPresenter) {
        this.friendPresenter = friendPresenter;
    }

    @Override
    public void addFriend(RequestParams params, final FriendPresenter.AddFriendListener listener) {
        HttpUtils httpUtils = new HttpUtils();
        // The endpoint is the host constant plus a fixed relative path, and the caller's params
        // are posted to it unchanged.
        String urlString = Url.HOST + "acti/followInterest.json";
        // Each branch of the callback below calls listener.reback once, so the listener gets one
        // result per request whichever way it ends.
        httpUtils.send(HttpRequest.HttpMethod.POST, urlString, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                // The body is checked here and parsed again inside the try; a body that is not a
                // JSON object is reported as a server failure.
                if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                        // If "flag" is absent, unboxing the null throws and the catch reports a
                        // parse failure.
                        boolean isOk = jsonObject.getBoolean("flag");
                        // On a false flag the server's own "msg" is passed on as the message; if
                        // the body has no "msg", the message is null.
                        RequestResult obj = isOk ? new RequestResult(1, "") : new RequestResult(0, jsonObject.getString("msg"));
                        listener.reback(obj);
                    } catch (Exception e) {
                        RequestResult obj = new RequestResult(0, "数据解析失败");
                        listener.reback(obj);
                    }
                } else {
                    RequestResult obj = new RequestResult(0, "访问服务器失败");
                    listener.reback(obj);
                }
            }

            // Transport failures are reported to the listener as a server failure.
            @Override
            public void onFailure(HttpException e, String s) {
                RequestResult obj = new RequestResult(0, "访问服务器失败");
                listener.reback(obj);
            }
        });

    }

    @Override
    public void delFriend(RequestParams params, final FriendPresenter.DelFriendListener listener) {
        HttpUtils httpUtils = new HttpUtils();
        // Same request shape as addFriend, posted to the cancel path.
        String urlString = Url.HOST + "acti/cancelInterest.json";
        httpUtils.send(HttpRequest.HttpMethod.POST, urlString, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                // Checked and parsed as in addFriend.
                if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                        // As in addFriend, a missing "flag" fails on unboxing and lands in the
                        // catch below.
                        boolean isOk = jsonObject.getBoolean("flag");
                        // Code 1 only when the server's "flag" is true; false gives code 0 with
                        // "操作失败".
                        if (isOk) {
                            RequestResult obj = new RequestResult(1, "");
                            listener.reback(obj);
                        } else {
                            RequestResult obj = new RequestResult(0, "操作失败");
                            listener.reback(obj);
                        }
                    } catch (Exception e) {
                        // Here a parse error gives the same message as a bad body or a transport
                        // error, so the listener cannot tell those cases apart. addFriend reports
                        // its parse errors with a separate message.
                        RequestResult obj = new RequestResult(0, "访问服务器失败");
                        listener.reback(obj);
                    }
                } else {
                    RequestResult obj = new RequestResult(0, "访问服务器失败");
                    listener.reback(obj);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                RequestResult obj = new RequestResult(0, "访问服务器失败");
                listener.reback(obj);
            }
        });
    }
}
