/*
 * Fetches or updates a single image record from the server and hands the parsed result to the
 * presenter given to the constructor. Both methods post the caller's params, read the
 * "sysIndexPohoto" field of the reply into a SysIndexPohoto, and report through the same presenter
 * callback, setDuoyaBigMapCallBack. Unlike the friend requests, the body is not checked before
 * parsing, so a missing or malformed body is caught as a parse failure.
 */
package com.evtetix.duoya.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.duoya.bean.SysIndexPohoto;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.model.inter.IImageMdel;
import com.evtetix.duoya.presenter.ImagePresenter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class ImageMdel implements IImageMdel {
    /**
     * Receives every result from both requests; the constructor must be given a non-null
     * presenter, or the callbacks throw when they report.
     */
    ImagePresenter imagePresenter;

    public ImageMdel(ImagePresenter listPresenter) {
        this.imagePresenter = listPresenter;
    }

    @Override
    public void setDuoyaBigMap(RequestParams params) {
        HttpUtils httpUtils = new HttpUtils();
        String urlString = Url.setDuoyaBigMap();
        httpUtils.send(HttpRequest.HttpMethod.POST, urlString, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The code-1 result is built before parsing. If any parse step throws, it is
                    // dropped and a fresh code-0 result is sent instead, so the presenter gets
                    // exactly one result per reply.
                    RequestResult obj = new RequestResult(1, "");
                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                    // The nested object arrives as a JSON string field and is parsed a second time
                    // into the bean type.
                    SysIndexPohoto ss = JSON.parseObject(jsonObject.getString("sysIndexPohoto"), SysIndexPohoto.class);
                    obj.data = ss;
                    // obj.data holds the parsed SysIndexPohoto; the presenter has to cast it back.
                    imagePresenter.setDuoyaBigMapCallBack(obj);
                } catch (Exception e) {
                    RequestResult obj = new RequestResult(0, "数据解析失败");
                    imagePresenter.setDuoyaBigMapCallBack(obj);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                RequestResult obj = new RequestResult(0, "访问服务器失败");
                imagePresenter.setDuoyaBigMapCallBack(obj);
            }
        });
    }

    @Override
    public void getDuoyaBigMap(RequestParams params) {
        HttpUtils httpUtils = new HttpUtils();
        // The URL comes from a different Url helper than setDuoyaBigMap, but the parsing and
        // reporting below are the same.
        String urlString = Url.getDuoyaBigMap();
        httpUtils.send(HttpRequest.HttpMethod.POST, urlString, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    RequestResult obj = new RequestResult(1, "");
                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                    SysIndexPohoto ss = JSON.parseObject(jsonObject.getString("sysIndexPohoto"), SysIndexPohoto.class);
                    obj.data = ss;
                    // This reply is reported through setDuoyaBigMapCallBack as well, so the
                    // presenter handles replies to both requests in that one method.
                    imagePresenter.setDuoyaBigMapCallBack(obj);
                } catch (Exception e) {
                    RequestResult obj = new RequestResult(0, "数据解析失败");
                    imagePresenter.setDuoyaBigMapCallBack(obj);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A transport failure reports code 0 with a message, and data is left unset.
                RequestResult obj = new RequestResult(0, "访问服务器失败");
                imagePresenter.setDuoyaBigMapCallBack(obj);
            }
        });
    }
}
