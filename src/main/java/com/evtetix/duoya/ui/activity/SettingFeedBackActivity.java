/*
 * Feedback form: a text box with a remaining-characters counter capped at maxNum, and a title-bar
 * button that posts the text to the server. If the reply is a valid JSON object, the screen shows
 * a toast and closes. Only one request is kept running, because a new submit cancels one that is
 * still in flight.
 */
package com.evtetix.duoya.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.lib.util.NetUtil;
import com.welnevan.lib.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.welnevan.lib.util.EditTextUtil;

/**
 * 反馈
 */
public class SettingFeedBackActivity extends BaseActivity {

    private int editEnd;
    private int editStart;
    EditText input_et;
    private CharSequence temp;
    TextView tip_tv;
    /**
     * Character limit, passed to EditTextUtil on every edit and used for the initial counter text.
     */
    int maxNum = 150;

    /**
     * Handle of the in-flight POST, kept so that a later submit can cancel it.
     */
    HttpHandler refreshHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout variant that also takes title icons; the right icon is made visible below, and
        // titleRightEvent is the override that submits.
        setLayout(R.layout.activity_feedback_main, R.mipmap.back_btn, R.mipmap.edit_ok);
        title_center_tv.setText("意见反馈");
        title_left_iv.setVisibility(View.VISIBLE);
        title_right_iv.setVisibility(View.VISIBLE);
        initComm();

    }

    @Override
    public void initComm() {
        input_et = (EditText) findViewById(R.id.input_et);
        tip_tv = (TextView) findViewById(R.id.tip_tv);
        input_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After every edit, updating the counter is left to EditTextUtil, which receives
                // the text, the box, tip_tv and the limit.
                EditTextUtil.setEditViewContent(getApplicationContext(), s, input_et, tip_tv, maxNum, "");
            }
        });
        // Places the cursor after any text already in the box.
        Selection.setSelection(input_et.getText(), input_et.getText().length());
        // The counter is clamped at 0: an empty box gives 150 remaining, while 160 characters
        // would show 0 rather than -10.
        String val = String.format("还可输入%d字", maxNum - input_et.getText().length() > 0 ? maxNum - input_et.getText().length() : 0);
        tip_tv.setText(val);
    }


    @Override
    public void titleRightEvent(View v) {
        // An empty box is still submitted, since submit only skips a null content.
        submit(input_et.getText().toString());
    }


    /**
     * 提交反馈
     */
    private void submit(String content) {
        // NetUtil returns the string "OK" when connected; any other value is treated as a message
        // and shown as the toast.
        String netInfo = NetUtil.isConnected(getApplicationContext());
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(getApplicationContext(), netInfo);
        } else {

            if (content != null) {
                RequestParams params = new RequestParams();
                // Requires MainApplication.currUser to be set, because the user name comes from
                // it.
                params.addBodyParameter("saiUserName", MainApplication.currUser.getSuiUsername());
                params.addBodyParameter("sufContent", content);

//                saiUserName	当前登陆用户  sufContent	反馈内容

                if (refreshHandler != null && !refreshHandler.isCancelled()) {
                    refreshHandler.cancel();
                }
                refreshHandler = new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/feedback.json", params, new RequestCallBack<String>() {// 发送了更新反馈

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Success only needs the body to parse as a JSON object; none of its
                        // fields are checked.
                        if (responseInfo != null && responseInfo.result != null && JSON.isValidObject(responseInfo.result)) {
                               ToastUtil.showToast(getApplicationContext(), "意见已提交");
                                finish();


                        } else {
                            failure();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        failure();
                    }

                    private void failure() {
                    }
                });

            }
        }
    }
}
