/*
 * An abstract base screen that shows four tab screens inside one body container and runs an in-app
 * update check. Each tab's activity is started once through the inherited local activity manager.
 * Its decor view is cached and swapped into the body when its tab is clicked, and the selected
 * tab's label and icon are highlighted. The update check is a chain: a background thread asks the
 * server for a version code. If that code is newer than the installed one, a handler message
 * triggers a second request for version details. A further message opens a dialog whose confirm
 * button starts the update service with the download URL.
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
 * Tab标签基类
 */
public abstract class H2TabsBaseActivity extends H2DownloadBaseActivity implements View.OnClickListener {
    /**
     * Index of the selected tab, 0 to 3; starting at 0 makes setLayout open the first tab, and
     * onClick overwrites it before redrawing.
     */
    private int flag = 0;
    /**
     * Filled lazily in initView; the null checks keep an existing intent if initView runs again.
     */
    private Intent tab0 = null;// 第一个选项卡对应的Activity
    private Intent tab1 = null;// 第二个选项卡对应的Activity
    private Intent tab2 = null;// 第三个选项卡对应的Activity
    private Intent tab3 = null;// 第四个选项卡对应的Activity

    /**
     * The widgets numbered 1 to 4 belong to flag values 0 to 3, so tab1_img is the icon for flag
     * 0.
     */
    protected ImageView tab1_img, tab2_img, tab3_img, tab4_img;
    protected TextView tab1_txt, tab2_txt, tab3_txt, tab4_txt;
    protected TextView tab1_hint_txt, tab2_hint_txt, tab3_hint_txt, tab4_hint_txt; // 提示文字
    protected LinearLayout bodyView;// 显示Activity的视图
    /**
     * Each view is set the first time its tab is shown and then reused, so switching back to a tab
     * does not start its activity again.
     */
    View tab0View, tab1View, tab2View, tab3View;// Tab选项卡的视图

    /**
     * Order matters: the content view must exist before initView looks up widgets, and initView
     * must fill bodyView and the labels before showView uses them.
     */
    public void setLayout(int layoutId) {
        setContentView(layoutId);

        // Registers this screen in the application's activity list before any tab is built.
        MainApplication.addActivity(this);

        initView();
        showView(flag);
    }

    // 初始化控件
    public void initView() {
        // Intents are only created here; showView reads them, so it must not run before initView.
        if (tab0 == null) {
            tab0 = new Intent(this, TabDuoyaMainActivity.class);
        }

        if (tab1 == null) {
            tab1 = new Intent(this, TabSmartInfoMainActivity.class);
        }

        if (tab2 == null) {
            tab2 = new Intent(this, TabSocialInfoMainActivity.class);
        }

        if (tab3 == null) {
            tab3 = new Intent(this, TabMineMainActivity.class);
        }

        // All four tab containers share this activity's onClick, which maps their ids to flag
        // values.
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

        // Container that holds exactly one tab's view at a time; showView clears it before adding.
        bodyView = (LinearLayout) findViewById(R.id.body);

    }

    /**
     * 显示Activity视图
     *
     * @param flag
     */
    public void showView(int flag) {
        // Each case clears the body, attaches its tab's cached view (starting the activity first
        // if needed), then marks only its own label and icon as selected. A value outside 0 to 3
        // hits default and leaves the body and highlights unchanged.
        switch (flag) {
            case 0:
                bodyView.removeAllViews();
                if (tab0View == null) {
                    // The id string ("one", "two", "three", "four") is distinct per tab, so each
                    // tab gets its own embedded activity.
                    tab0View = getLocalActivityManager()
                            .startActivity("one", tab0).getDecorView();
                }
                bodyView.addView(tab0View);

                // The selected label gets tab_txt_onclick and the other three get tab_txt_unclick;
                // the same pattern repeats in each case.
                tab1_txt.setTextColor(getResources().getColor(
                        R.color.tab_txt_onclick));
                tab2_txt.setTextColor(getResources().getColor(
                        R.color.tab_txt_unclick));
                tab3_txt.setTextColor(getResources().getColor(
                        R.color.tab_txt_unclick));
                tab4_txt.setTextColor(getResources().getColor(
                        R.color.tab_txt_unclick));

                // Icons follow the label pattern: only the selected tab uses its "_on" image.
                tab1_img.setImageResource(R.mipmap.tab_duoya_on);
                tab2_img.setImageResource(R.mipmap.tab_smart_info_un);
                tab3_img.setImageResource(R.mipmap.tab_social_info_un);
                tab4_img.setImageResource(R.mipmap.tab_my_info_un);

                break;
            case 1:
                bodyView.removeAllViews();
                if (tab1View == null) {
                    tab1View = getLocalActivityManager()
                            .startActivity("two", tab1).getDecorView();
                }
                bodyView.addView(tab1View);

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
                if (tab2View == null) {
                    tab2View = getLocalActivityManager()
                            .startActivity("three", tab2).getDecorView();
                }
                bodyView.addView(tab2View);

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
                if (tab3View == null) {
                    tab3View = getLocalActivityManager()
                            .startActivity("four", tab3).getDecorView();
                }
                bodyView.addView(tab3View);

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
        // An id that matches none of the four tabs leaves flag as it was, so showView just redraws
        // the current tab.
        if (v.getId() == R.id.tab1) {
            flag = 0;
        } else if (v.getId() == R.id.tab2) {
            flag = 1;
        } else if (v.getId() == R.id.tab3) {
            flag = 2;

        } else if (v.getId() == R.id.tab4) {
            flag = 3;
        }

        // Runs even when the same tab is clicked again; the cached view is removed and re-added,
        // so its activity is not restarted.
        showView(flag);
    }

    /**
     * 检测版本更新
     */

    HttpHandler checkAppVersionNumHandler = null;

    /**
     * Network check and request run on a new thread. When connected, a request is sent only if
     * none is stored or the stored one was cancelled, so repeated calls do not stack requests.
     * When offline, any pending request is cancelled and cleared.
     */
    protected void checkVersionCode() {

        // 判断网络连接
        new Thread(new Runnable() {
            @Override
            public void run() {
                // NetUtil reports connectivity as a string; only "OK" (any case) counts as
                // connected.
                if (NetUtil.isConnected(getApplicationContext()).equalsIgnoreCase(
                        "OK")) {
                    if (null == checkAppVersionNumHandler || checkAppVersionNumHandler.isCancelled()) {
                        HttpUtils httpUtils = new HttpUtils();
                        checkAppVersionNumHandler = httpUtils.send(HttpRequest.HttpMethod.GET,
                                Url.HOST + "acti/getVersionCode.json", null,
                                new RequestCallBack<String>() {

                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        // fastjson's getIntValue yields 0 when the key is missing.
                                        // Example: server sends versionCode 12 and the installed
                                        // code is 11, so a what-0 message is sent; with 11 or a
                                        // missing key nothing happens.
                                        if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {
                                            int versionNum = JSON.parseObject(responseInfo.result)
                                                    .getIntValue("versionCode");
                                            if (versionNum > AppManagerUtil.getAppVersionCode(getApplicationContext())) {
                                                Message message = new Message();
                                                // The handler branches only on what; case 0 ignores
                                                // obj and just starts checkVersionInfo.
                                                message.what = 0;
                                                message.obj = true;// 需要更新
                                                new CheckVersionHandler(H2TabsBaseActivity.this).sendMessage(message);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException e, String s) {
                                        // Failures are dropped: no retry, no message, and the
                                        // stored handler is kept.
                                        e.toString();
                                    }
                                });

                    }
                } else {
                    // Offline branch: cancelling and nulling the field lets the next online call
                    // send a fresh request.
                    if (checkAppVersionNumHandler != null && !checkAppVersionNumHandler.isCancelled()) {
                        checkAppVersionNumHandler.cancel();
                        checkAppVersionNumHandler = null;
                    }
                }
            }
        }).start();
    }

    HttpHandler checkAppVersionInfoHandler = null;

    /**
     * Same guard and cancel logic as checkVersionCode, but for the details endpoint, with its own
     * handler field so the two requests do not block each other.
     */
    protected void checkVersionInfo() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 判断网络连接
                if (NetUtil.isConnected(getApplicationContext()).equalsIgnoreCase(
                        "OK")) {
                    if (null == checkAppVersionInfoHandler || checkAppVersionInfoHandler.isCancelled()) {
                        HttpUtils httpUtils = new HttpUtils();
                        checkAppVersionInfoHandler = httpUtils.send(HttpRequest.HttpMethod.GET,
                                Url.HOST + "acti/getVersionInfo.json", null,
                                new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {
                                            // The sysClientVersion value is read as a string and
                                            // parsed again into AppVersionEntity; a missing value
                                            // gives no entity and no dialog.
                                            AppVersionEntity clientVersion = JSON.parseObject(
                                                    JSON.parseObject(responseInfo.result).getString("sysClientVersion"), AppVersionEntity.class);
                                            if (clientVersion != null) {
                                                android.os.Message message = new android.os.Message();
                                                message.what = 1;
                                                // The entity travels in obj and is cast back in
                                                // CheckVersionHandler's case 1.
                                                message.obj = clientVersion;// 需要更新
                                                new CheckVersionHandler(H2TabsBaseActivity.this).sendMessage(message);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException e, String s) {
                                        e.toString();
                                    }
                                });
                    }

                } else {
                    if (checkAppVersionInfoHandler != null && !checkAppVersionInfoHandler.isCancelled()) {
                        checkAppVersionInfoHandler.cancel();
                        checkAppVersionInfoHandler = null;
                    }
                }

            }
        }).start();
    }

    /**
     * Created once on first showCheckupDialog and reused; its content is rebuilt on every call.
     */
    AlertDialog dlg = null;
    private TextView txt_0, txt_1, txt_2, txt_4, txt_5;

    /*使用静态类，避免内存泄露*/
    static class CheckVersionHandler extends Handler {
        WeakReference<H2TabsBaseActivity> activityRef;

        CheckVersionHandler(H2TabsBaseActivity context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            H2TabsBaseActivity _activity = activityRef.get();
            switch (msg.what) {
                case 0:
                    _activity.checkVersionInfo();
                    break;

                case 1:
                    AppVersionEntity clientVersion = (AppVersionEntity) msg.obj;

                    _activity.showCheckupDialog(clientVersion);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Each text row is shown only when its field is neither empty nor the literal string "null";
     * otherwise it is hidden with GONE, so the dialog shrinks instead of showing blank rows.
     */
    private void showCheckupDialog(final AppVersionEntity clientVersion) {
        if (null == dlg) {
            dlg = new AlertDialog.Builder(H2TabsBaseActivity.this).create();
        }
        // 显示对话框
        dlg.show();

        // Content is set after show() and widgets are looked up from the window each time, so the
        // listeners below always act on the current entity.
        Window window = dlg.getWindow();
        // 设置窗口的内容页面,dialog_for_app_update.xml文件中定义view内容
        window.setContentView(R.layout.dialog_for_app_update);
        txt_0 = (TextView) window.findViewById(R.id.txt_0);
        String text0 = "";
        // Example: name "2.1" with code "21" gives "版本名称: 2.1 (21)"; with an empty code it gives
        // "版本名称: 2.1".
        if (!(clientVersion.scvVersionName.equals("null") || clientVersion.scvVersionName.length() == 0)) {
            text0 = "版本名称" + ": " + clientVersion.scvVersionName;
            text0 += ((clientVersion.scvVersionCode.length() == 0) ? ""
                    : (" (" + clientVersion.scvVersionCode + ")"));
            txt_0.setVisibility(View.VISIBLE);
            txt_0.setText(text0);
        } else {
            txt_0.setVisibility(View.GONE);
        }

        txt_1 = (TextView) window.findViewById(R.id.txt_1);
        String text1 = "";
        // Same rule as the name row: scvExtend1 is shown under the size label.
        if (!(clientVersion.scvExtend1.equals("null") || clientVersion.scvExtend1.length() == 0)) {
            text1 = "版本大小" + ": " + clientVersion.scvExtend1;
            txt_1.setVisibility(View.VISIBLE);
            txt_1.setText(text1);
        } else {
            txt_1.setVisibility(View.GONE);
        }

        txt_2 = (TextView) window.findViewById(R.id.txt_2);
        String text2 = "";
        // scvExtend2 is shown under the description label.
        if (!(clientVersion.scvExtend2.equals("null") || clientVersion.scvExtend2.length() == 0)) {
            text2 = "更新描述" + ": " + clientVersion.scvExtend2;
            txt_2.setVisibility(View.VISIBLE);
            txt_2.setText(text2);
        } else {
            txt_2.setVisibility(View.GONE);
        }

        txt_5 = (TextView) window.findViewById(R.id.txt_5);
        String text5 = "";
        // The text must be longer than 10 characters; only the first 10 are kept. A "yyyy-MM-dd
        // HH:mm:ss" value shows just its date part, and a 10-character value is hidden.
        if (!(clientVersion.scvSendTime.equals("null") || clientVersion.scvSendTime.length() <= 10)) {
            text5 = "发布时间" + ": " + clientVersion.scvSendTime.substring(0, 10);
            txt_5.setVisibility(View.VISIBLE);
            txt_5.setText(text5);
        } else {
            txt_5.setVisibility(View.GONE);
        }

        txt_4 = (TextView) window.findViewById(R.id.txt_4);
        String text4 = "";
        // Steps run in order: full-width then ASCII semicolons become line breaks, then every
        // space is removed, including spaces inside items. Example: "fix A; add B" becomes "fixA"
        // and "addB" on two lines.
        if (!(clientVersion.scvRemark.equals("null") || clientVersion.scvRemark.length() == 0)) {
            text4 = clientVersion.scvRemark;
            text4 = text4.replace("；", "\n");
            text4 = text4.replace(";", "\n");
            text4 = text4.replace(" ", "");
            txt_4.setVisibility(View.VISIBLE);

            txt_4.setText(text4);
        } else {
            txt_4.setVisibility(View.GONE);
        }

        TextView ok = (TextView) window.findViewById(R.id.btn_ok);
        ok.setText("现在更新");
        // Starts the update, then closes the dialog; startUpdate does nothing for a blank or
        // "null" URL, but the dialog still closes.
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startUpdate(clientVersion.scvWebUrl);// 更新版本
                dlg.cancel();
            }
        });
        TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
        cancel.setText("下次更新");
        // Only dismisses; nothing is stored, so the next check shows the dialog again.
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.cancel();
            }
        });

    }

    private void startUpdate(String appUrl) {
        // The URL is checked with spaces removed: empty or "null" means no update, but the service
        // receives the URL unchanged.
        if ((appUrl.replace(" ", "").length() != 0) && !appUrl.replace(" ", "").equals("null")) {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            Intent updateIntent = new Intent(this, UpdateService.class);
            // The name is "duoya_" plus today's date in yyyy-MM-dd form, so two updates on the
            // same day get the same name.
            updateIntent.putExtra("app_name", "duoya_" + sdf.format(new Date()));
            updateIntent.putExtra("down_url", appUrl);
            startService(updateIntent);
        }
    }

}
