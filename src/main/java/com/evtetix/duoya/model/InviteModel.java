/*
 * Loads a paged list of user records for the invitation screen and passes each page to the
 * presenter. refresh and loadMore send identical POST requests to the same URL and parse the reply
 * the same way. They differ only in the loadType stamped on the result: 0 for refresh, 1 for load
 * more. The presenter reads loadType to decide what to do with the list, and reads pageCount to
 * know how many pages exist.
 */
package com.evtetix.duoya.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysUserInfo;
import com.evtetix.duoya.model.inter.IListModel;
import com.evtetix.duoya.presenter.InvitePresenter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class InviteModel implements IListModel {
    /**
     * Sole receiver of results; each success, parse failure and transport failure calls its
     * updateView once.
     */
    InvitePresenter invitePresenter;

    public InviteModel(InvitePresenter listPresenter) {
        this.invitePresenter = listPresenter;
    }

    @Override
    public void refresh(RequestParams param) {
        HttpUtils httpUtils = new HttpUtils();
        // Which page is fetched has to be carried in param, because the URL and the parsing do not
        // change between calls.
        String urlString = Url.getInvitation();
        httpUtils.send(HttpRequest.HttpMethod.POST, urlString, param, new RequestCallBack<String>() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                try {
                    RequestResult obj = new RequestResult(1, "");
                    JSONObject jsonObj = JSON.parseObject(responseInfo.result);
                    String sysIndexDubbing = jsonObj.getString("sysUserInfos");
                    // The "sysUserInfos" field is read as a JSON string and parsed into a list of
                    // SysUserInfo, stored as obj.data.
                    obj.data = JSON.parseArray(sysIndexDubbing, SysUserInfo.class);
                    // getIntValue yields 0 when "pageCount" is absent, so a reply without it reads
                    // as zero pages rather than throwing.
                    obj.pageCount = jsonObj.getIntValue("pageCount");
                    // 0: refresh
                    obj.loadType = 0;
                    invitePresenter.updateView(obj);
                } catch (Exception e) {
                    // An error result does not set loadType, so the presenter cannot tell from
                    // loadType which of the two calls failed.
                    RequestResult obj = new RequestResult(0, "数据解析失败");
                    invitePresenter.updateView(obj);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Transport failures use their own message, distinct from the parse-failure one.
                RequestResult obj = new RequestResult(0, "连接服务失败");
                invitePresenter.updateView(obj);
            }
        });
    }

    @Override
    public void loadMore(RequestParams param) {
        HttpUtils httpUtils = new HttpUtils();
        String urlString = Url.getInvitation();
        httpUtils.send(HttpRequest.HttpMethod.POST, urlString, param, new RequestCallBack<String>() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                try {
                    RequestResult obj = new RequestResult(1, "");

                    JSONObject jsonObj = JSON.parseObject(responseInfo.result);
                    String sysIndexDubbing = jsonObj.getString("sysUserInfos");
                    // Parsed exactly as in refresh.
                    obj.data = JSON.parseArray(sysIndexDubbing, SysUserInfo.class);
                    obj.pageCount = jsonObj.getIntValue("pageCount");
                    // 1: load more
                    obj.loadType = 1;
                    invitePresenter.updateView(obj);
                } catch (Exception e) {
                    RequestResult obj = new RequestResult(0, "数据解析失败");
                    invitePresenter.updateView(obj);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                RequestResult obj = new RequestResult(0, "连接服务失败");
                invitePresenter.updateView(obj);
            }
        });
    }
}
