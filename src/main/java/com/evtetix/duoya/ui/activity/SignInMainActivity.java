/*
 * Shows the user's consecutive sign-in count as text and as seven day icons. initComm checks
 * connectivity, then starts a new thread that posts the current user code to the sign-in endpoint.
 * The JSON reply is turned into a SysUserSignin in an AsyncTask, and its onPostExecute hands a
 * positive count to setValue(Integer), which fills the label and icons. Nothing is requested when
 * there is no connection or no current user code. The screen stays as laid out when the reply is
 * missing, is not a JSON object, fails to parse, or carries no positive count.
 */
package com.evtetix.duoya.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysUserSignin;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.lib.util.NetUtil;
import com.welnevan.lib.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnevan.lib.util.StringUtil;

/**
 * 签到
 *
 */
public class SignInMainActivity extends BaseActivity {

    /**
     * Seven day icons, one per day of a week-long streak. setValue(Integer) sets each one to
     * either the on or the un image.
     */
    @ViewInject(R.id.db_1_iv)
    ImageView db_1_iv;
    @ViewInject(R.id.db_2_iv)
    ImageView db_2_iv;
    @ViewInject(R.id.db_3_iv)
    ImageView db_3_iv;
    @ViewInject(R.id.db_4_iv)
    ImageView db_4_iv;
    @ViewInject(R.id.db_5_iv)
    ImageView db_5_iv;
    @ViewInject(R.id.db_6_iv)
    ImageView db_6_iv;
    @ViewInject(R.id.db_7_iv)
    ImageView db_7_iv;

    /**
     * Streak label; it stays as laid out until a positive count arrives, then is filled in and
     * made visible.
     */
    @ViewInject(R.id.sign_in_status)
    TextView sign_in_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_sign_in_main);
        // Fields are injected here, so this must run before initComm, whose reply path calls
        // setValue(Integer) on them.
        ViewUtils.inject(this);

        title_center_tv.setText("签到");
        title_left_iv.setVisibility(View.VISIBLE);

        initComm();
        setValue();

    }

    /**
     * 初始化常用的数据
     */
    @Override
    public void initComm() {
        // NetUtil.isConnected returns the text "OK" (any case) when online. Any other text is
        // shown to the user as a toast, and no request is made.
        String netInfo = NetUtil.isConnected(getApplicationContext());
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getApplicationContext(), netInfo);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Without a current user code the thread ends without sending anything,
                    // leaving the screen untouched.
                    if (!StringUtil.isNullOrNothing(MainApplication.currUserCode)) {

                        RequestParams params = new RequestParams();
                        params.addBodyParameter("userCode", MainApplication.currUserCode);

                        HttpUtils httpUtils = new HttpUtils();
                        // POST to Url.HOST plus "acti/getSignIn.json", with userCode as the only
                        // body field.
                        httpUtils.send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/getSignIn.json", params, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(final ResponseInfo<String> responseInfo) {
                                // 解析下载回来的参数
                                if (responseInfo != null && responseInfo.result != null) {
                                    // The reply is only checked here for being a valid JSON
                                    // object. The AsyncTask parses the raw text again, so
                                    // jsonObject serves only as this gate.
                                    final JSONObject jsonObject = JSON.isValidObject(responseInfo.result) ? JSON.parseObject(responseInfo.result) : null;
                                    if (jsonObject != null) {
                                        // The AsyncTask parses in doInBackground and delivers the
                                        // result to onPostExecute, which Android runs on the UI
                                        // thread, so the view writes in setValue(Integer) happen
                                        // there.
                                        new AsyncTask<Void, Void, SysUserSignin>() {
                                            @Override
                                            protected SysUserSignin doInBackground(Void... voids) {
                                                SysUserSignin sysUserSignin = null;

                                                try {
                                                    // Reads the "sysUserSignin" member as a string and
                                                    // maps it onto SysUserSignin. A missing member or
                                                    // any parse exception ends in null, which
                                                    // onPostExecute ignores.
                                                    sysUserSignin = JSON.parseObject(JSON.parseObject(responseInfo.result).getString("sysUserSignin"), SysUserSignin.class);
                                                    if (sysUserSignin == null) {
                                                        sysUserSignin = null;
                                                    }

                                                } catch (Exception e) {
                                                    sysUserSignin = null;
                                                }

                                                return sysUserSignin;
                                            }

                                            @Override
                                            protected void onPostExecute(SysUserSignin result) {

                                                // Only counts of 1 or more reach setValue; a null
                                                // result, a null count, zero and negatives all leave
                                                // the screen as it was.
                                                if (result != null && result.getSusCount() != null && result.getSusCount() > 0) {

                                                    setValue(result.getSusCount());
                                                }

                                                super.onPostExecute(result);
                                            }
                                        }.execute();

                                    } else {
                                        failure();
                                    }

                                } else {
                                    failure();
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                            }

                            private void failure() {
                            }

                        });
                    }
                }
            }).start();
        }
    }

    /**
     * For counts 1 to 7, lights the first count icons and clears the rest. For example, count 3
     * sets db_1 to db_3 on and db_4 to db_7 un. The switch unboxes count, so it must not be null;
     * the only caller in this class checks that.
     */
    private void setValue(Integer count) {

        // The label uses the raw count, so a streak of 9 reads 9 days even though no icon pattern
        // matches it.
        sign_in_status.setText("您已连续签到" + count + "天");
        sign_in_status.setVisibility(View.VISIBLE);

        switch (count) {
            case 1:
                db_1_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                db_2_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                db_3_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                db_4_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                db_5_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                db_6_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                db_7_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                break;
            case 2:
                db_1_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                db_2_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                db_3_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                db_4_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                db_5_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                db_6_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                db_7_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                break;
            case 3:
                db_1_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                db_2_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                db_3_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                db_4_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                db_5_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                db_6_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                db_7_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                break;
            case 4:
                db_1_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                db_2_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                db_3_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                db_4_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                db_5_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                db_6_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                db_7_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                break;
            case 5:
                db_1_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                db_2_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                db_3_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                db_4_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                db_5_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                db_6_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                db_7_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                break;
            case 6:
                db_1_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                db_2_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                db_3_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                db_4_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                db_5_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                db_6_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                db_7_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                break;
            case 7:
                db_1_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                db_2_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                db_3_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                db_4_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                db_5_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                db_6_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                db_7_iv.setImageResource(R.mipmap.sign_in_main_item_on);
                break;
            // Any count outside 1 to 7, such as 9, lands here and clears all seven icons.
            default:
                db_1_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                db_2_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                db_3_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                db_4_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                db_5_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                db_6_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                db_7_iv.setImageResource(R.mipmap.sign_in_main_item_un);
                break;
        }
    }
}
