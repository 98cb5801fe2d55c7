/*
 * Loads the community topic list for one userCode and sccCode pair, either from the local xUtils
 * SQLite cache or by POSTing to the server, and hands every outcome to the callback's refreshEnd
 * as a RequestResult. The network path parses the sysCommunityTopics array from the JSON reply,
 * reports it, then rewrites the cache on a separate thread, tagging each row with the pair so the
 * cache query can find it again. Results carry code 1 on success, 21 when the query or parse
 * fails, and 42 when the HTTP request fails; failure results always carry an empty list, so the
 * view never receives null data.
 */
package com.evtetix.duoya.Social.model;

import com.alibaba.fastjson.JSON;
import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.listener.ModelCallBackForListView;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysCommunityTopic;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class TieZiShowModelImpl implements TieZiShowModel {
    @Override
    public void getRefreshFromDB(String userCode, String sccCode, ModelCallBackForListView callback) {
        try {
            // Both conditions must match, so rows saved under a different sccCode for the same
            // user are not returned.
            List<SysCommunityTopic> dataList = MainApplication.dbUtils.findAll(Selector.from(SysCommunityTopic.class).where("userCode", "=", userCode).and("sccCode","=", sccCode));
            RequestResult result = new RequestResult();
            result.code = 1;
            // findAll may return null when nothing matches; an empty list is substituted so
            // callers can iterate without checks.
            if (dataList == null){
                dataList = new ArrayList<SysCommunityTopic>();
            }
            result.data = dataList;
            callback.refreshEnd(result);
        } catch (DbException e) {
            e.printStackTrace();
            RequestResult requestResult = new RequestResult();
            // A failed query is reported as code 21 with an empty list and pageCount 0, the same
            // shape the network parse failure uses.
            requestResult.code = 21;
            requestResult.data = new ArrayList<SysCommunityTopic>();
            requestResult.pageCount = 0;
            requestResult.msg = "没有更多数据了";
            callback.refreshEnd(requestResult);
        }
    }

    @Override
    public void getRefresh(final String userCode,final String sccCode, final ModelCallBackForListView callback) {
        RequestParams params = new RequestParams();
        // The same two codes sent to the server are later written onto each saved row, keeping the
        // cache keyed like the request.
        params.addBodyParameter("userCode", userCode);
        params.addBodyParameter("sccCode",sccCode);
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, Url.HOST+"acti/communityTopic.json", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                RequestResult result = new RequestResult();
                try {
                    // Only the sysCommunityTopics field of the reply object is used; any failure
                    // while parsing or casting goes to the catch below and becomes code 21.
                    String sysCommunityTopicsStr = JSON.parseObject(responseInfo.result).getString("sysCommunityTopics");
                    ArrayList<SysCommunityTopic> tempData = (ArrayList<SysCommunityTopic>) JSON.parseArray(sysCommunityTopicsStr, SysCommunityTopic.class);
                    result.code = 1;
                    // A null array, for example when the reply lacks the field, is turned into an
                    // empty list rather than an error.
                    if (tempData == null) {
                        tempData = new ArrayList<SysCommunityTopic>();
                    }
                    result.data = tempData;
                    result.msg = "";
                    // The callback runs before the cache write starts, so the view does not wait
                    // on the database.
                    callback.refreshEnd(result);

                    //保存到本地SQLite中
                    saveIntoDB(userCode, sccCode, tempData);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.code = 21;
                    result.data = new ArrayList<SysCommunityTopic>();
                    result.pageCount = 0;
                    result.msg = "没有更多数据了";
                    callback.refreshEnd(result);
                }
            }

            /**
             * 将新获取的数据保存到本地数据库中
             * @param userCode
             * @param sccCode
             */
            private void saveIntoDB(final String userCode,final String sccCode, final ArrayList<SysCommunityTopic> data) {
                // The delete and inserts run on their own thread, so a cache read issued before
                // they finish can still see the old rows or a partial set.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An empty reply returns before the delete, so the existing cached
                            // rows for this pair stay in place.
                            if (data == null || data.size() == 0) {
                                return;
                            }
                            //先删除该用户该分类下的旧数据
                            WhereBuilder where = WhereBuilder.b("userCode", "=", userCode).and("sccCode","=", sccCode);
                            // Deleting first means a topic removed on the server also disappears
                            // from the cache instead of lingering beside the new rows.
                            MainApplication.dbUtils.delete(SysCommunityTopic.class, where);
                            //再插入新数据
                            for (SysCommunityTopic entity : data) {
                                // Stamping both codes is what lets getRefreshFromDB's where clause
                                // match these rows.
                                entity.setUserCode(userCode);
                                entity.setSccCode(sccCode);
                                // Each row is saved in its own try, so one failing row does not
                                // stop the rest from being written.
                                try {
                                    MainApplication.dbUtils.saveOrUpdate(entity);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                            System.out.println("");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                RequestResult result = new RequestResult();
                // Transport failures use code 42 and a retry message, separate from the code 21
                // used for bad data.
                result.code = 42;
                result.data = new ArrayList<SysCommunityTopic>();
                result.msg = "访问服务器失败，请稍候重试";
                callback.refreshEnd(result);
            }
        });
    }
}
