/*
 * Hosts four tab screens inside one container. A click on a tab bar item stores its index, then
 * the child activity for that index is started through the local activity manager and its window
 * is placed in the body layout, while the tab text and icons mark the selection. It also checks
 * for a newer app build in two network steps, a version number request and then a details request,
 * chained through a Handler that holds the activity weakly. The chain ends in a dialog whose
 * confirm button starts a download service.
 */
package com.evtetix.duoya.ui.activity.base;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.comm.App.update.UpdateService;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.AppVersionEntity;
import com.evtetix.duoya.ui.tabs.TabDuoyaMainActivity;
import com.evtetix.duoya.ui.tabs.TabMineMainActivity;
import com.evtetix.duoya.ui.tabs.TabSmartInfoMainActivity;
import com.evtetix.duoya.ui.tabs.TabSocialInfoMainActivity;
import com.evtetix.lib.util.NetUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welnevan.lib.util.AppManagerUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Subclasses call setLayout with a layout that contains the tab1 to tab4 items, their _img, _txt
 * and _hint_txt views and a LinearLayout with id body. Subclasses also decide when to call
 * checkVersionCode. The hint views are only looked up here, for subclasses to use.
 */
public abstract class H2TabsBaseActivityB extends TabBaseWithBluzActivity implements
        View.OnClickListener {

    /**
     * Index of the selected tab, 0 to 3. It starts at 0, so the first setLayout shows the first
     * tab, and onClick updates it before each redraw.
     */
    private int flag = 0;
    /**
     * Intents for the four embedded screens, built once by initView and reused on every tab
     * switch.
     */
    private Intent tab0 = null;
    private Intent tab1 = null;
    private Intent tab2 = null;
    private Intent tab3 = null;

    /**
     * Container whose only child is the window of the tab screen currently shown.
     */
    protected LinearLayout bodyView;

    protected ImageView tab1_img;
    protected ImageView tab2_img;
    protected ImageView tab3_img;
    protected ImageView tab4_img;

    protected TextView tab1_txt;
    protected TextView tab2_txt;
    protected TextView tab3_txt;
    protected TextView tab4_txt;

    protected TextView tab1_hint_txt;
    protected TextView tab2_hint_txt;
    protected TextView tab3_hint_txt;
    protected TextView tab4_hint_txt;

    /**
     * The order matters: views can be found only after setContentView, and showView needs bodyView
     * and the tab views that initView looks up.
     */
    public void setLayout(int layoutResID) {
        setContentView(layoutResID);
        MainApplication.addActivity(this);
        initView();
        showView(flag);
    }

    public void initView() {
        // The null checks keep the same Intent objects across repeated initView calls.
        if (tab0 == null) {
            tab0 = new Intent(H2TabsBaseActivityB.this, TabDuoyaMainActivity.class);
        }
        if (tab1 == null) {
            tab1 = new Intent(H2TabsBaseActivityB.this, TabSmartInfoMainActivity.class);
        }
        if (tab2 == null) {
            tab2 = new Intent(H2TabsBaseActivityB.this, TabSocialInfoMainActivity.class);
        }
        if (tab3 == null) {
            tab3 = new Intent(H2TabsBaseActivityB.this, TabMineMainActivity.class);
        }

        // The activity itself handles all four tab clicks; onClick maps each id to an index.
        findViewById(R.id.tab1).setOnClickListener(this);
        findViewById(R.id.tab2).setOnClickListener(this);
        findViewById(R.id.tab3).setOnClickListener(this);
        findViewById(R.id.tab4).setOnClickListener(this);

        tab1_img = (ImageView) findViewById(R.id.tab1_img);
        tab2_img = (ImageView) findViewById(R.id.tab2_img);
        tab3_img = (ImageView) findViewById(R.id.tab3_img);
        tab4_img = (ImageView) findViewById(R.id.tab4_img);

        tab1_txt = (TextView) findViewById(R.id.tab1_txt);
        tab2_txt = (TextView) findViewById(R.id.tab2_txt);
        tab3_txt = (TextView) findViewById(R.id.tab3_txt);
        tab4_txt = (TextView) findViewById(R.id.tab4_txt);

        tab1_hint_txt = (TextView) findViewById(R.id.tab1_hint_txt);
        tab2_hint_txt = (TextView) findViewById(R.id.tab2_hint_txt);
        tab3_hint_txt = (TextView) findViewById(R.id.tab3_hint_txt);
        tab4_hint_txt = (TextView) findViewById(R.id.tab4_hint_txt);

        bodyView = (LinearLayout) findViewById(R.id.body);
    }

    /**
     * Values other than 0 to 3 fall to default and leave the body and tab bar unchanged.
     */
    public void showView(int flag) {
        switch (flag) {
            case 0: {
                // Clearing first keeps a single tab window in the body. startActivity returns the
                // window of the child started under the given id string, and that window's decor
                // view is what gets embedded.
                bodyView.removeAllViews();
                View v = getLocalActivityManager().startActivity("one", tab0).getDecorView();
                bodyView.addView(v);

                // Only the selected tab gets the onclick color and the _on icon; the other three
                // get the unclick color and the _un icon.
                tab1_txt.setTextColor(getResources().getColor(
                        R.color.tab_txt_onclick));
                tab2_txt.setTextColor(getResources().getColor(
                        R.color.tab_txt_unclick));
                tab3_txt.setTextColor(getResources().getColor(
                        R.color.tab_txt_unclick));
                tab4_txt.setTextColor(getResources().getColor(
                        R.color.tab_txt_unclick));

                tab1_img.setImageResource(R.mipmap.tab_duoya_on);
                tab2_img.setImageResource(R.mipmap.tab_smart_info_un);
                tab3_img.setImageResource(R.mipmap.tab_social_info_un);
                tab4_img.setImageResource(R.mipmap.tab_my_info_un);

                break;
            }
            case 1:
                bodyView.removeAllViews();
                bodyView.addView(getLocalActivityManager().startActivity(
                        "three", tab1).getDecorView());

                tab1_txt.setTextColor(getResources().getColor(
                        R.color.tab_txt_unclick));
                tab2_txt.setTextColor(getResources().getColor(
                        R.color.tab_txt_onclick));
                tab3_txt.setTextColor(getResources().getColor(
                        R.color.tab_txt_unclick));
                tab4_txt.setTextColor(getResources().getColor(
                        R.color.tab_txt_unclick));

                tab1_img.setImageResource(R.mipmap.tab_duoya_un);
                tab2_img.setImageResource(R.mipmap.tab_smart_info_on);
                tab3_img.setImageResource(R.mipmap.tab_social_info_un);
                tab4_img.setImageResource(R.mipmap.tab_my_info_un);

                break;
            case 2:
                bodyView.removeAllViews();
                bodyView.addView(getLocalActivityManager().startActivity(
                        "three", tab2).getDecorView());

                tab1_txt.setTextColor(getResources().getColor(
                        R.color.tab_txt_unclick));
                tab2_txt.setTextColor(getResources().getColor(
                        R.color.tab_txt_unclick));
                tab3_txt.setTextColor(getResources().getColor(
                        R.color.tab_txt_onclick));
                tab4_txt.setTextColor(getResources().getColor(
                        R.color.tab_txt_unclick));

                tab1_img.setImageResource(R.mipmap.tab_duoya_un);
                tab2_img.setImageResource(R.mipmap.tab_smart_info_un);
                tab3_img.setImageResource(R.mipmap.tab_social_info_on);
                tab4_img.setImageResource(R.mipmap.tab_my_info_un);

                break;

            case 3:
                bodyView.removeAllViews();
                bodyView.addView(getLocalActivityManager().startActivity("four",
                        tab3).getDecorView());

                tab1_txt.setTextColor(getResources().getColor(
                        R.color.tab_txt_unclick));
                tab2_txt.setTextColor(getResources().getColor(
                        R.color.tab_txt_unclick));
                tab3_txt.setTextColor(getResources().getColor(
                        R.color.tab_txt_unclick));
                tab4_txt.setTextColor(getResources().getColor(
                        R.color.tab_txt_onclick));

                tab1_img.setImageResource(R.mipmap.tab_duoya_un);
                tab2_img.setImageResource(R.mipmap.tab_smart_info_un);
                tab3_img.setImageResource(R.mipmap.tab_social_info_un);
                tab4_img.setImageResource(R.mipmap.tab_my_info_on);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A view with none of the four ids keeps the previous flag, so showView just redraws the
        // current tab.
        if (v.getId() == R.id.tab1) {
            flag = 0;
        } else if (v.getId() == R.id.tab2) {
            flag = 1;
        } else if (v.getId() == R.id.tab3) {
            flag = 2;
        } else if (v.getId() == R.id.tab4) {
            flag = 3;
        }
        showView(flag);
    }


    /**
     * Handle of the version number request. It stays set after a send and gates later calls as
     * described at checkVersionCode.
     */
    HttpHandler checkAppVersionNumHandler = null;

    /**
     * Runs on a new thread. When NetUtil reports "OK" (any letter case), a request is sent only if
     * no handle exists or the existing one reports cancelled; a handle that is present and not
     * cancelled means no new request. Without a connection, a handle that is not yet cancelled is
     * cancelled and cleared.
     */
    protected void checkVersionCode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String netstate = NetUtil.isConnected(getApplicationContext());

                if (netstate.equalsIgnoreCase("OK")) {
                    if (checkAppVersionNumHandler != null) {
                        if (checkAppVersionNumHandler.isCancelled()) {
                            checkAppVersionNumHandler = new HttpUtils().send(HttpRequest.HttpMethod.GET,
                                    Url.HOST + "acti/getVersionCode.json", null,
                                    new RequestCallBack<String>() {
                                        @Override
                                        public void onSuccess(ResponseInfo<String> responseInfo) {
                                            // Only a body that is a valid JSON object is read.
                                            // getIntValue gives 0 for a missing versionCode, so a
                                            // missing field counts as version 0.
                                            if ((responseInfo != null) && (responseInfo.result != null) && JSON.isValidObject(responseInfo.result)) {
                                                int code = JSON.parseObject(responseInfo.result).getIntValue("versionCode");
                                                int localCode = AppManagerUtil.getAppVersionCode(getApplicationContext());

                                                // Only a strictly higher server code moves on:
                                                // server 12 against local 11 sends message 0, while
                                                // 11 against 11 stops here. The boolean placed in
                                                // obj is not read by the handler.
                                                if (code > localCode) {
                                                    Message msg = new Message();
                                                    msg.what = 0; // 检查版本更新 ，去获取信息（更新说明，下载路径等）
                                                    msg.obj = true;

                                                    // A new Handler is created for each message with no
                                                    // Looper argument, so it posts to the Looper of the
                                                    // thread running this callback.
                                                    CheckVersionHandler checkVersionHandler = new CheckVersionHandler(H2TabsBaseActivityB.this);
                                                    checkVersionHandler.sendMessage(msg);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(HttpException error, String msg) {
                                            error.toString();
                                        }
                                    });
                        }
                    } else {
                        // Same request and callback as the branch above, used when no earlier
                        // handle exists.
                        checkAppVersionNumHandler = new HttpUtils().send(HttpRequest.HttpMethod.GET,
                                Url.HOST + "acti/getVersionCode.json", null,
                                new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        if ((responseInfo != null) && (responseInfo.result != null) && JSON.isValidObject(responseInfo.result)) {
                                            int code = JSON.parseObject(responseInfo.result).getIntValue("versionCode");
                                            int localCode = AppManagerUtil.getAppVersionCode(getApplicationContext());

                                            if (code > localCode) {
                                                Message msg = new Message();
                                                msg.what = 0; // 检查版本更新 ，去获取信息（更新说明，下载路径等）
                                                msg.obj = true;

                                                CheckVersionHandler checkVersionHandler = new CheckVersionHandler(H2TabsBaseActivityB.this);
                                                checkVersionHandler.sendMessage(msg);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                        error.toString();
                                    }
                                });
                    }
                } else {
                    // "没有连接网络"
                    if (checkAppVersionNumHandler != null) {
                        // The handle is cleared together with the cancel, so the next call made
                        // while online sends a fresh request.
                        if (!checkAppVersionNumHandler.isCancelled()) {
                            checkAppVersionNumHandler.cancel();
                            checkAppVersionNumHandler = null;
                        }
                    }
                }
            }
        }).start();
    }


    /**
     * Static with a weak reference, so a queued message does not keep the activity alive. Message
     * 0 starts the details request, and message 1 shows the dialog for the AppVersionEntity
     * carried in obj.
     */
    static class CheckVersionHandler extends Handler {
        WeakReference<H2TabsBaseActivityB> outerClass;

        CheckVersionHandler(H2TabsBaseActivityB activity) {
            outerClass = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            H2TabsBaseActivityB theClass = outerClass.get();

            switch (msg.what) {
                case 0: // 检查版本更新 ，去获取信息（更新说明，下载路径等）
                    theClass.checkVersionInfo();
                    break;
                case 1: // 检查信息 ，准备升级
                    AppVersionEntity versionEntity = (AppVersionEntity) msg.obj;
                    theClass.showCheckupDialog(versionEntity);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handle of the version details request, gated the same way as checkAppVersionNumHandler.
     */
    HttpHandler checkAppVersionInfoHandler = null;

    /**
     * Second step, reached through message 0. It uses the same threading, gating and offline
     * cancel as checkVersionCode, but requests getVersionInfo.json.
     */
    protected void checkVersionInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String netstate = NetUtil.isConnected(getApplicationContext());

                if (netstate.equalsIgnoreCase("OK")) {
                    if (checkAppVersionInfoHandler != null) {
                        if (checkAppVersionInfoHandler.isCancelled()) {
                            checkAppVersionInfoHandler = new HttpUtils().send(HttpRequest.HttpMethod.GET,
                                    Url.HOST + "acti/getVersionInfo.json", null,
                                    new RequestCallBack<String>() {
                                        @Override
                                        public void onSuccess(ResponseInfo<String> responseInfo) {
                                            if ((responseInfo != null) && (responseInfo.result != null) && JSON.isValidObject(responseInfo.result)) {
                                                // The version record arrives as the sysClientVersion
                                                // string field of the outer object and is parsed a
                                                // second time into AppVersionEntity. A null parse
                                                // result sends no message.
                                                String result = JSON.parseObject(responseInfo.result).getString("sysClientVersion");

                                                AppVersionEntity versionEntity = JSON.parseObject(result, AppVersionEntity.class);
                                                if (versionEntity != null) {

                                                    Message msg = new Message();
                                                    msg.what = 1; // 检查信息 ，准备升级
                                                    msg.obj = versionEntity;
                                                    CheckVersionHandler checkVersionHandler = new CheckVersionHandler(H2TabsBaseActivityB.this);
                                                    checkVersionHandler.sendMessage(msg);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(HttpException error, String msg) {
                                            error.toString();
                                        }
                                    });
                        }

                    } else {
                        // Same request and callback as the branch above, used when no earlier
                        // details handle exists.
                        checkAppVersionInfoHandler = new HttpUtils().send(HttpRequest.HttpMethod.GET,
                                Url.HOST + "acti/getVersionInfo.json", null,
                                new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        if ((responseInfo != null) && (responseInfo.result != null) && JSON.isValidObject(responseInfo.result)) {
                                            String result = JSON.parseObject(responseInfo.result).getString("sysClientVersion");

                                            AppVersionEntity versionEntity = JSON.parseObject(result, AppVersionEntity.class);
                                            if (versionEntity != null) {

                                                Message msg = new Message();
                                                msg.what = 1; // 检查信息 ，准备升级
                                                msg.obj = versionEntity;
                                                CheckVersionHandler checkVersionHandler = new CheckVersionHandler(H2TabsBaseActivityB.this);
                                                checkVersionHandler.sendMessage(msg);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                        error.toString();
                                    }
                                });
                    }
                } else {
                    // "没有连接网络"
                    if (checkAppVersionInfoHandler != null) {
                        if (!checkAppVersionInfoHandler.isCancelled()) {
                            checkAppVersionInfoHandler.cancel();
                            checkAppVersionInfoHandler = null;
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * One dialog is created on first use and shown again with fresh content on later calls. The
     * txt_ fields are looked up again on every show.
     */
    AlertDialog dlg = null;
    private TextView txt_0;
    private TextView txt_1;
    private TextView txt_2;
    private TextView txt_4;
    private TextView txt_5;

    /**
     * Each optional line of the dialog is hidden when its field is empty or holds the literal text
     * "null".
     */
    private void showCheckupDialog(final AppVersionEntity clientVersion) {
        if (dlg == null) {
            dlg = new AlertDialog.Builder(this).create();
        }

        // The custom layout is set after show(), so it replaces the content the AlertDialog
        // installs when it is shown.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_for_app_update);

        txt_0 = (TextView) window.findViewById(R.id.txt_0);
        if (!clientVersion.scvVersionName.equals("null") && clientVersion.scvVersionName.length() > 0) {
            String s0 = "版本名称: " + clientVersion.scvVersionName;
            // The version code is appended in parentheses when it is non-empty: name 1.2 with code
            // 12 gives "版本名称: 1.2 (12)".
            s0 = s0 + (clientVersion.scvVersionCode.length() == 0 ? "" : " (" + clientVersion.scvVersionCode + ")");

            txt_0.setVisibility(View.VISIBLE);
            txt_0.setText(s0);
        } else {
            txt_0.setVisibility(View.GONE);
        }

        txt_1 = (TextView) window.findViewById(R.id.txt_1);
        if (!clientVersion.scvExtend1.equals("null") && clientVersion.scvExtend1.length() > 0) {
            txt_1.setVisibility(View.VISIBLE);
            txt_1.setText("版本大小: " + clientVersion.scvExtend1);
        } else {
            txt_1.setVisibility(View.GONE);
        }

        txt_2 = (TextView) window.findViewById(R.id.txt_2);
        if (!clientVersion.scvExtend2.equals("null") && clientVersion.scvExtend2.length() > 0) {
            txt_2.setVisibility(View.VISIBLE);
            txt_2.setText("更新描述: " + clientVersion.scvExtend2);
        } else {
            txt_2.setVisibility(View.GONE);
        }

        txt_5 = (TextView) window.findViewById(R.id.txt_5);
        // The time needs more than 10 characters and only its first 10 are shown; a 19-character
        // value keeps characters 0 to 9.
        if (!clientVersion.scvSendTime.equals("null") && clientVersion.scvSendTime.length() > 10) {
            txt_5.setVisibility(View.VISIBLE);
            txt_5.setText("发布时间: " + clientVersion.scvSendTime.substring(0, 10));
        } else {
            txt_5.setVisibility(View.GONE);
        }

        txt_4 = (TextView) window.findViewById(R.id.txt_4);
        if (!clientVersion.scvRemark.equals("null") && clientVersion.scvRemark.length() > 0) {
            // Full-width and ASCII semicolons both become line breaks, and all spaces are dropped:
            // "a; b;c" becomes "a", "b" and "c" on three lines.
            String str = clientVersion.scvRemark.replace("；", "\n").replace(";", "\n").replace(" ", "");

            txt_4.setVisibility(View.VISIBLE);
            txt_4.setText(str);
        } else {
            txt_4.setVisibility(View.GONE);
        }

        TextView ok = (TextView) window.findViewById(R.id.btn_ok);
        ok.setText("现在更新");
        // Starts the download for scvWebUrl, then closes the dialog.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdate(clientVersion.scvWebUrl);
                dlg.cancel();
            }
        });

        TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
        cancel.setText("下次更新");
        // Closes the dialog without starting anything; a later check can show it again.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }


    /**
     * Skips a URL that is blank or the literal "null" once spaces are removed, but passes the URL
     * unchanged to UpdateService. The file name passed is "duoya_" plus the current date in
     * yyyy-MM-dd form.
     */
    private void startUpdate(String appUrl) {
        if ((appUrl.replace(" ", "").length() != 0) && (!appUrl.replace(" ", "").equals("null"))) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            Intent updateIntent = new Intent(H2TabsBaseActivityB.this,
                    UpdateService.class);
            updateIntent.putExtra("app_name", "duoya_" + sdf.format(new Date()));
            updateIntent.putExtra("down_url", appUrl);
            startService(updateIntent);
        }
    }

}
