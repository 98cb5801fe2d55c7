/*
 * Adds a static report action that posts a resource code and type, together with the current user
 * code, to the accusation endpoint. Checks run in order: network first, where the returned message
 * itself becomes the toast, then non-empty user, resource code and resource type. An invalid
 * field, an HTTP failure, or a response that is not a valid JSON object all end in the same
 * failure toast through isFailure. A valid JSON response gives no visible feedback.
 */
package com.evtetix.duoya.ui.activity.base;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.constant.Url;
import com.evtetix.lib.util.CommStringUtil;
import com.evtetix.lib.util.NetUtil;
import com.welnevan.lib.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public abstract class H2CommBaseActivity extends H2ShareBaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 举报
     *
     * @param saiResourceCode 资源ID
     * @param saiResourceType 资源类型
     */
    public static void report(String saiResourceCode, String saiResourceType) {
        String netInfo = NetUtil.isConnected(MainApplication.getApplication().getApplicationContext());
        // NetUtil.isConnected answers "OK", compared case-insensitively, when the network is
        // usable; any other string is the message shown to the user.
        if (!netInfo.equalsIgnoreCase("OK")) {
            ToastUtil.showToast(MainApplication.getApplication().getApplicationContext(), netInfo);
            return;
        }

        String saiDeviceNo = MainApplication.currUserCode;

        if (CommStringUtil.isNullOrNothing(saiDeviceNo)
                || CommStringUtil.isNullOrNothing(saiResourceCode)
                || CommStringUtil.isNullOrNothing(saiResourceType)
                ) {
            isFailure();
            return;
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("saiDeviceNo", saiDeviceNo);
        params.addBodyParameter("saiResourceCode", saiResourceCode);
        params.addBodyParameter("saiResourceType", saiResourceType);

        HttpUtils http = new HttpUtils();
        // The send call is asynchronous, so report returns before either callback runs.
        http.send(
                HttpRequest.HttpMethod.POST,
                Url.HOST + "acti/accusation.json",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (responseInfo == null || responseInfo.result == null || !JSON.isValidObject(responseInfo.result)) {
                            isFailure();
                            return;
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        isFailure();
                    }
                });
    }

    /**
     * Uses the application context so the static report method and the network callbacks can show
     * the toast without holding an activity reference.
     */
    private static void isFailure() {
        ToastUtil.showToast(MainApplication.getApplication().getApplicationContext(), "举报失败，请稍候重试");
    }

}
