/*
 * Loads the home-page tab list either from the local xUtils database or by a POST to the server,
 * and passes the outcome to refreshEnd. Every RequestResult built here carries a non-null list as
 * data. Cached rows are tagged with tabFlag: reads filter on it, and after a successful server
 * load the tagged rows are replaced on a background thread.
 */
package com.evtetix.duoya.Social.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.listener.ModelCallBackForListView;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysCommunityClass;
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

/**
 * 获取首页分类标签数据
 */
public class SocialModelImpl implements SocialModel {
    /**
     * Marker written onto every saved row and used as the filter for both the read and the delete.
     * Only rows carrying it are returned or replaced.
     */
    String tabFlag = "communityClass";

    @Override
    public void getHomePageTabFromDB(ModelCallBackForListView listener) {
        try {
            List<SysCommunityClass> dataList = MainApplication.dbUtils.findAll(Selector.from(SysCommunityClass.class).where("tabFlag", "=", tabFlag));
            RequestResult result = new RequestResult();
            // 先显示缓存中数据
            result.code = RequestResult.OK;
            // A null lookup result becomes an empty list, so the result is still OK with non-null
            // data.
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            result.data = dataList;
            listener.refreshEnd(result);
        } catch (DbException e) {
            e.printStackTrace();

            // A database error reports ERROR_FROM_APP with the no-more-data message, an empty list
            // and pageCount 0.
            RequestResult result = new RequestResult();
            result.code = RequestResult.ERROR_FROM_APP;
            result.data = new ArrayList<>();
            result.pageCount = 0;
            result.msg = RequestResult.NO_MORE_DATA;

            listener.refreshEnd(result);
        }
    }

    @Override
    public void getHomePageTab(final ModelCallBackForListView listener) {
        // The request sends no parameters.
        RequestParams params = new RequestParams();
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/communityClass.json", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                RequestResult result = new RequestResult();
                try {
                    // A malformed body throws into the catch. A missing sysCommunityClasses field
                    // gives null text, parseArray returns null for it, and the check below turns
                    // that into an OK empty list.
                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);

                    String jsonStr = jsonObject.getString("sysCommunityClasses");
                    //1.获取服务端数据
                    ArrayList<SysCommunityClass> tempData = (ArrayList<SysCommunityClass>) JSON.parseArray(jsonStr, SysCommunityClass.class);
                    result.code = RequestResult.OK;
                    if (tempData == null) {
                        tempData = new ArrayList<>();
                    }
                    result.data = tempData;
                    // The listener is called before the save starts, so the list shows without
                    // waiting on the database. If refreshEnd itself throws, the catch calls it
                    // again with an error result and the save is skipped.
                    result.msg = "";
                    //2.将服务端数据显示
                    listener.refreshEnd(result);
                    //3.将获取的数据存入到数据库
                    saveIntoDB(tempData);
                } catch (Exception e) {
                    e.printStackTrace();

                    result.code = RequestResult.ERROR_FROM_APP;
                    result.data = new ArrayList<>();
                    result.pageCount = 0;
                    result.msg = RequestResult.NO_MORE_DATA;

                    listener.refreshEnd(result);
                }
            }

            // Replaces the cached rows on a new thread, keeping database work off the callback
            // thread. A null or empty list returns early, so an empty server reply leaves the old
            // cache in place.
            private void saveIntoDB(final ArrayList<SysCommunityClass> data) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (data == null || data.size() == 0) {
                                return;
                            } else {
                                WhereBuilder where = WhereBuilder.b("tabFlag", "=", tabFlag);
                                // Deleting first drops tabs the server no longer returns; each new
                                // row is then tagged and written.
                                MainApplication.dbUtils.delete(SysCommunityClass.class, where);

                                for (SysCommunityClass item : data) {
                                    item.setTabFlag(tabFlag);
                                    // Each row is saved on its own, so a failing row is logged and
                                    // the remaining rows are still written.
                                    try {
                                        MainApplication.dbUtils.saveOrUpdate(item);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                                System.out.println("");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Transport failures report ERROR_FROM_SERVER with its standard message and an
                // empty list; pageCount keeps its default of 0.
                RequestResult result = new RequestResult();
                result.code = RequestResult.ERROR_FROM_SERVER;
                result.data = new ArrayList<>();
                result.msg = RequestResult.ERROR_FROM_SERVER_MSG;
                listener.refreshEnd(result);
            }
        });
    }
}
