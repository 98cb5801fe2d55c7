/*
 * Loads banner ads either from the xUtils SQLite database filtered by location, or by POSTing
 * location and periods to the server and parsing the sysBannerAds array with fastjson. Both paths
 * pass a RequestResult with code 1 and the ad list to callBack.refreshEnd. After a successful
 * network load, the cached rows for that location are replaced, so the next database read returns
 * the fresh list. Network failures and parse errors are swallowed, and database errors are only
 * printed, so in those cases the callback is not called.
 */
package com.evtetix.duoya.comm_mvp.m;

import com.alibaba.fastjson.JSON;
import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.listener.ModelCallBackForListView;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysBannerAd;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class AdModelImpl implements AdModel {
    @Override
    public void getAdListFromNet(final String location, String periods, final ModelCallBackForListView callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("location", location);
        params.addBodyParameter("periods", periods);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, Url.HOST+ "acti/download.json",params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                RequestResult result = new RequestResult();
                try {
                    // The body must be a JSON object; a malformed or empty body throws, the catch
                    // below drops it, and no callback is made.
                    String str = JSON.parseObject(responseInfo.result).getString("sysBannerAds");
                    List<SysBannerAd> userLists = JSON.parseArray(str, SysBannerAd.class);
                    result.data = userLists;
                    result.code = 1;
                    // The result is reported before caching; because both calls share one try, an
                    // exception thrown from refreshEnd also skips saveAD.
                    callBack.refreshEnd(result);
                    saveAD(userLists, location);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }

            // Rows with a matching sbaLocation are deleted first so that ads the server no longer
            // returns are not left in the cache; then the new list is stored.
            private void saveAD(List<SysBannerAd> userLists, String location) {
                try {
                    WhereBuilder whereBuilder = WhereBuilder.b("sbaLocation", "=", location);
                    MainApplication.dbUtils.delete(SysBannerAd.class,whereBuilder);
                    MainApplication.dbUtils.saveOrUpdateAll(userLists);
                }catch (DbException e){
                    e.printStackTrace();
                }
                // This loop is outside the try above, so it still runs when the delete or the bulk
                // save threw, saving each non-null entry on its own.
                for (int i = 0; i < userLists.size(); i++) {
                    if(userLists.get(i) != null) {
                        try {
                            MainApplication.dbUtils.saveOrUpdate(userLists.get(i));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void getAdListFromDB(String location, String periods, ModelCallBackForListView callBack) {
        try {
            // Only sbaLocation filters the rows; periods takes no part in the query, so the list
            // is whatever the last successful network load cached for this location.
            List<SysBannerAd> result = MainApplication.dbUtils.findAll(Selector.from(SysBannerAd.class).where("sbaLocation", "=", location));
            RequestResult obj = new RequestResult();
            obj.code = 1;
            obj.data = result;
            callBack.refreshEnd(obj);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
