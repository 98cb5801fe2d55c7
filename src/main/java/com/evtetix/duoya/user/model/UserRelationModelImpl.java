/*
 * Loads a user's follow or fan list and the follow and fan counts. With a network connection the
 * list is fetched from the server, handed to the callback, and then copied into the local database
 * on a background thread, keyed by user code and selectType; without one, the list is read back
 * from that copy. The counts are not returned in the RequestResult but written to HPreferences
 * under sffFollows and fanses, and the callback only signals that they were refreshed. selectType
 * must be decimal text, because every list path parses it into the result's loadType.
 */
package com.evtetix.duoya.user.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.listener.ModelCallBackForListView;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysRelationUserInfo;
import com.evtetix.lib.util.HPreferences;
import com.evtetix.lib.util.NetUtil;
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

public class UserRelationModelImpl implements UserRelationModel {
    @Override
    public void getRelationUserList(String suiUserCode, final String selectType, String page, String rows, final ModelCallBackForListView callback) {
        if (NetUtil.isConnect()) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("suiUserCode", suiUserCode);
            params.addBodyParameter("selectType", selectType);
            params.addBodyParameter("page", page);
            params.addBodyParameter("rows", rows);

            HttpUtils httpUtils = new HttpUtils();
            // page and rows are posted for the server to page with; the offline branch ignores
            // them and returns the whole cached list for that user and type.
            httpUtils.send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/followfans.json", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    RequestResult result = new RequestResult();
                    try {
                        JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                        // The reply is not checked for a flag; a null parse result, such as when
                        // sysUserInfos is absent, is replaced by an empty list, so a successful
                        // parse always delivers a non-null list with code 1.
                        ArrayList<SysRelationUserInfo> tempData = (ArrayList<SysRelationUserInfo>) JSON.parseArray(jsonObject.getString("sysUserInfos"), SysRelationUserInfo.class);
                        result.code = 1;
                        if (tempData == null) {
                            tempData = new ArrayList<>();
                        }
                        result.data = tempData;
                        result.msg = "";
                        result.loadType = Integer.valueOf(selectType);
                        // The callback runs before the cache write starts, so the caller is not
                        // held up by the database.
                        callback.refreshEnd(result);

                        saveIntoDB(suiUserCode, selectType, tempData);
                    } catch (Exception e) {
                        // A parse failure is reported as code 21 with an empty list and a
                        // no-more-data message, and the cache is left untouched.
                        e.printStackTrace();
                        result.code = 21;
                        result.data = new ArrayList<>();
                        result.loadType = Integer.valueOf(selectType);
                        result.msg = "没有更多数据了";
                        callback.refreshEnd(result);
                    }
                }

                // Replaces the cached rows for one user code and selectType with the fresh list,
                // on a separate thread.
                private void saveIntoDB(final String userCode, final String selectType, final ArrayList<SysRelationUserInfo> data) {
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                //数据为空时不清空本地缓存
                                if (data == null || data.size() == 0) return;
                                // Old rows for this user and type are deleted before inserting, so
                                // entries dropped by the server also disappear locally; e.g. a
                                // cached list of 5 replaced by a fetched list of 3 leaves 3 rows
                                // when every save succeeds.
                                WhereBuilder where = WhereBuilder.b("userCode", "=", userCode).and("selectType", "=", selectType);
                                MainApplication.dbUtils.delete(SysRelationUserInfo.class, where);
                                for (SysRelationUserInfo entity : data) {
                                    // Each entity is tagged with the query's user code and type so
                                    // the offline where clause can find it later.
                                    entity.setUserCode(userCode);
                                    entity.setSelectType(selectType);
                                    try {
                                        // A failure on one entity is printed and the loop moves
                                        // on, so one bad row does not stop the rest from being
                                        // saved.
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
                    result.code = 42;
                    result.data = new ArrayList<>();
                    result.msg = "访问服务器失败，请稍候重试";
                    result.loadType = Integer.valueOf(selectType);
                    callback.refreshEnd(result);
                }
            });
        } else {
            // Offline path: the cached rows are passed to refreshEnd directly on the calling
            // thread, with code 1 even when the cache is empty.
            try {
                List<SysRelationUserInfo> dataList = MainApplication.dbUtils.findAll(Selector.from(SysRelationUserInfo.class)
                        .where("userCode", "=", suiUserCode).and("selectType", "=", selectType));
                RequestResult result = new RequestResult();
                result.code = 1;
                if (dataList == null) {
                    dataList = new ArrayList<SysRelationUserInfo>();
                }
                result.data = dataList;
                result.loadType = Integer.valueOf(selectType);
                callback.refreshEnd(result);
            } catch (DbException e) {
                e.printStackTrace();
                RequestResult result = new RequestResult();
                result.code = 21;
                result.data = new ArrayList<>();
                result.loadType = Integer.valueOf(selectType);
                result.msg = "没有更多数据了";
                callback.refreshEnd(result);
            }

        }
    }

    @Override
    public void getRelationNum(String suiUserCode, final ModelCallBackForListView callback) {
        if (NetUtil.isConnect()) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("suiUserCode", suiUserCode);

            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/followfansCount.json", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String fanses = "", sffFollows = "";
                    try {
                        JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                        // getIntValue gives 0 for a missing key, so {"sffFollows":12} stores "12"
                        // and "0". If anything throws, both values stay empty: fanses is only
                        // assigned after sffFollows succeeds, and the catch clears sffFollows.
                        sffFollows = jsonObject.getIntValue("sffFollows") + "";
                        fanses = jsonObject.getIntValue("fanses") + "";
                    } catch (Exception e) {
                        sffFollows = "";
                    }

                    HPreferences.setPreferences("sffFollows", sffFollows);
                    HPreferences.setPreferences("fanses", fanses);

                    RequestResult result = new RequestResult();
                    result.loadType = 0;
                    callback.refreshEnd(result);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // A failed request clears both stored counts to empty strings, unlike the
                    // offline branch below, which keeps the last stored values.
                    HPreferences.setPreferences("sffFollows", "");
                    HPreferences.setPreferences("fanses", "");

                    RequestResult result = new RequestResult();
                    result.loadType = 0;
                    callback.refreshEnd(result);
                }
            });
        } else {
            // No connection: the stored counts are left as they were and the callback fires at
            // once with loadType 0.
            RequestResult result = new RequestResult();
            result.loadType = 0;
            callback.refreshEnd(result);
        }

    }
}
