/*
 * Three static story actions shared by activities below this base: downloading a story file,
 * liking a story, and adding it to the user's own library. Downloads go through the static
 * downloadManager that onCreate assigns, so downloadStoryStart needs an instance of this class to
 * have been created first. When a download succeeds, a background thread saves a
 * SysStoryDownloadInfo row with the story, the completion time and the local path through
 * MainApplication.dbUtils. The like and add actions each start a thread that checks the network
 * and then posts story identifiers with the current user code.
 */
package com.evtetix.duoya.ui.activity.base;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.comm.constants.PConstant;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysStoryDownloadInfo;
import com.evtetix.duoya.entity.SysStoryInfo;
import com.evtetix.lib.comm.CConstant;
import com.evtetix.lib.util.CFileUtil;
import com.evtetix.lib.util.CommStringUtil;
import com.evtetix.lib.util.LogUtil;
import com.evtetix.lib.util.NetUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welnevan.lib.download.DownloadManager;
import com.welnevan.lib.download.DownloadRequestCallBack;
import com.welnevan.lib.download.DownloadService;
import com.welnevan.lib.util.StringUtil;

import java.io.File;
import java.util.Date;

public abstract class H2DownloadBaseActivity extends H2HanXinBaseActivity implements View.OnClickListener {

    /**
     * Reassigned on every onCreate, using the application context rather than the activity.
     */
    public static DownloadManager downloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadManager = DownloadService.getDownloadManager(this.getApplicationContext());
    }

    // 故事下载
    public static void downloadStoryStart(final SysStoryInfo item) {
        try {
            // Guards getSsiFileUrl, so a null item reaches the "address unavailable" toast below
            // instead of throwing.
            String pathUrl = item == null ? null : item.getSsiFileUrl();

            if (item == null
                    || StringUtil.isNullOrNothing(pathUrl)
                    || StringUtil.isNullOrNothing(item.getSsiName())
                    ) {
                LogUtil.CToastUtil.showShort("下载地址不可用");
                return;
            }

            // An empty SD card path stops the download with a prompt to insert storage, before any
            // target path is built.
            if (StringUtil.isNullOrNothing(CFileUtil.getSDCardPath())) {
                LogUtil.CToastUtil.showShort("请先插入手机内存卡");
                return;
            }

            // Each story gets its own target path ending in "/" plus its code; a story with code
            // S001 ends in "/S001", so downloading the same story again targets the same path.
            final String pathSDCard = CFileUtil.getSDCardPath() + CConstant.COMPANY_DIR + PConstant.P_DOWNLOAD_STORY_LIST + "/" + item.getSsiCode();

            // Only DbException is caught below, so runtime exceptions raised in this try block
            // reach the caller.
            downloadManager.addNewDownload(
                    pathUrl, item.getSsiName(), item.getSsiIcon(),
                    pathSDCard, true, false,
                    new DownloadRequestCallBack() {

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {

                            // The database write runs on its own thread so the callback does not
                            // wait for it; an exception while saving is ignored, which leaves the
                            // file downloaded but without a record.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        SysStoryDownloadInfo downloadEntity = new SysStoryDownloadInfo();
                                        // The recorded date is the moment the download succeeded,
                                        // not when it started.
                                        downloadEntity.setValue(item, new Date(), pathSDCard);
                                        MainApplication.dbUtils.saveOrUpdate(downloadEntity);
                                    } catch (Exception e) {
                                    }
                                }
                            }).start();

                            // Runs after the thread is started, so the database save and the base
                            // callback's success handling proceed at the same time.
                            super.onSuccess(responseInfo);

                        }
                    });

        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * 喜欢
     */
    public static void likeTheStory(final SysStoryInfo item) {
        // The network check and the request both run off the calling thread, so the method returns
        // at once; without an "OK" network it quietly does nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String netInfo = NetUtil.isConnected();
                if (!netInfo.equalsIgnoreCase("OK")) {
                    return;
                }

                RequestParams params = new RequestParams();
                params.addBodyParameter("sufSuiCode", MainApplication.currUserCode);
                // The like sends the numeric story id as a string, whereas addIntoMyStory sends
                // the story code.
                params.addBodyParameter("suiResourceCode", "" + item.getSsiId());

                HttpUtils http = new HttpUtils();
                http.send(
                        HttpRequest.HttpMethod.POST,
                        Url.HOST + "acti/praiseStory.json",
                        params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                if (responseInfo == null || responseInfo.result == null || !JSON.isValidObject(responseInfo.result)) {

                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                String eee = "" + msg;
                            }
                        });
            }
        }).start();

    }

    /**
     * 加入我的
     */
    public static void addIntoMyStory(final SysStoryInfo item) {
        // Uses the same threading and the same silent network check as likeTheStory.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String netInfo = NetUtil.isConnected();
                if (!netInfo.equalsIgnoreCase("OK")) {
                    return;
                }

                RequestParams params = new RequestParams();
                params.addBodyParameter("susUserCode", MainApplication.currUserCode);
                params.addBodyParameter("susStoryCode", item.getSsiCode());

                // susType is "1" only when the parent code is non-empty and does not end in "1":
                // parent "A02" gives "1", while "A01", null or empty give "0".
                if (!CommStringUtil.isNullOrNothing(item.getSsiParentCode())
                        && !item.getSsiParentCode().endsWith("1")) {
                    params.addBodyParameter("susType", "1");
                } else {
                    params.addBodyParameter("susType", "0");
                }


                HttpUtils http = new HttpUtils();
                http.send(
                        HttpRequest.HttpMethod.POST,
                        Url.HOST + "acti/saveStoryLib.json",
                        params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                if (responseInfo == null
                                        || responseInfo.result == null
                                        || !JSON.isValidObject(responseInfo.result)) {

                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                String eee = "" + msg;
                            }
                        });
            }
        }).start();
    }
}
