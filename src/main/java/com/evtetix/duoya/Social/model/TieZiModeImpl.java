/*
 * Sends a new post or a reply as an xUtils POST and reports each outcome to the TieZiPresenterImpl
 * given in the constructor, through doAddTieZiEnd. Both methods follow one pattern. A true JSON
 * flag becomes OK with a success message, and a false flag becomes ERROR_FROM_APP. An unreadable
 * reply becomes ERROR_FROM_APP with a parse-error message, and a transport failure becomes
 * ERROR_FROM_SERVER. Replies also end in doAddTieZiEnd, so one presenter hook handles both kinds.
 */
package com.evtetix.duoya.Social.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.duoya.Social.presenter.TieZiPresenterImpl;
import com.evtetix.duoya.constant.Url;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 写帖子模型
 */
public class TieZiModeImpl implements TieZiModel {
    /**
     * Must not be null, because every callback below calls it.
     */
    TieZiPresenterImpl tieZiPresenter;

    public TieZiModeImpl(TieZiPresenterImpl tieZiPresenter) {
        this.tieZiPresenter = tieZiPresenter;
    }

    @Override
    public void writeTieZi(RequestParams params) {
        // The caller's params are posted with nothing added by this method.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/subject.json", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                RequestResult requestResult = new RequestResult();
                try {
                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                    // getBoolean returns a Boolean, which is null when the flag is missing.
                    // Unboxing that null throws, so the case lands in the catch as a parse error.
                    // A null body fails the same way.
                    boolean flag = jsonObject.getBoolean("flag");
                    if (flag) {
                        String msg = "发贴成功";
                        requestResult.msg = msg;
                        requestResult.code = RequestResult.OK;
                        tieZiPresenter.doAddTieZiEnd(requestResult);
                    } else {
                        String msg = "发贴失败，请稍候重试";
                        requestResult.msg = msg;
                        requestResult.code = RequestResult.ERROR_FROM_APP;
                        tieZiPresenter.doAddTieZiEnd(requestResult);
                    }
                } catch (Exception e) {
                    // Any exception raised above ends here, including one thrown by the presenter
                    // call. The presenter then receives the parse-error message.
                    String msg = "数据解析出错，请稍候重试";
                    requestResult.msg = msg;
                    requestResult.code = RequestResult.ERROR_FROM_APP;
                    tieZiPresenter.doAddTieZiEnd(requestResult);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The exception and its message text are not used; the result is always
                // ERROR_FROM_SERVER with the post-failure message.
                RequestResult requestResult = new RequestResult(RequestResult.ERROR_FROM_SERVER, "发贴失败，请稍候重试");
                tieZiPresenter.doAddTieZiEnd(requestResult);
            }
        });
    }

    @Override
    public void replyTieZi(RequestParams params) {
        // Same flow as writeTieZi against the reply endpoint, with reply wording in the messages.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/saceReply.json", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                RequestResult requestResult = new RequestResult();
                try {
                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                    boolean flag = jsonObject.getBoolean("flag");
                    if (flag) {
                        String msg = "回贴成功";
                        requestResult.msg = msg;
                        requestResult.code = RequestResult.OK;
                        tieZiPresenter.doAddTieZiEnd(requestResult);
                    } else {
                        String msg = "回贴失败，请稍候重试";
                        requestResult.msg = msg;
                        requestResult.code = RequestResult.ERROR_FROM_APP;
                        tieZiPresenter.doAddTieZiEnd(requestResult);
                    }
                } catch (Exception e) {
                    String msg = "数据解析出错，请稍候重试";
                    requestResult.msg = msg;
                    requestResult.code = RequestResult.ERROR_FROM_APP;
                    tieZiPresenter.doAddTieZiEnd(requestResult);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Unlike writeTieZi, a transport failure here uses the general server-failure
                // text, which equals RequestResult.ERROR_FROM_SERVER_MSG.
                RequestResult requestResult = new RequestResult(RequestResult.ERROR_FROM_SERVER, "访问服务器失败，请稍候重试");
                tieZiPresenter.doAddTieZiEnd(requestResult);
            }
        });
    }
}
