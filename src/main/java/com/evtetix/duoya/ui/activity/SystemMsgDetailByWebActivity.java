/*
 * Shows one system message as a web page in a WebView. The address is the system message base URL
 * plus the message's smiCode and ".es". Links open in the same view, and progress hides the
 * loading layout at 100. Load errors show a retry layout that reloads the page, and the back key
 * steps back through the page history before leaving the screen.
 */
package com.evtetix.duoya.ui.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtetix.duoya.R;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysMessageInfo;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class SystemMsgDetailByWebActivity extends BaseActivity {

    @ViewInject(R.id.loading_layout)
    RelativeLayout loading_layout;

    @ViewInject(R.id.no_data_layout)
    LinearLayout no_data_layout;

    @ViewInject(R.id.no_data_event_layout)
    LinearLayout no_data_event_layout;

    @ViewInject(R.id.webView)
    protected WebView webView;

    SysMessageInfo entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_smart_info_yu_er_detail);
        ViewUtils.inject(this);

        title_left_iv.setVisibility(View.VISIBLE);

        title_center_tv.setText(R.string.system_msg_detail);

        initComm();
    }

    @Override
    public void initComm() {

        entity = (SysMessageInfo) getIntent().getSerializableExtra("entity");

        // The entity extra comes from SystemMsgActivity.readItem; for an smiCode of "A1", the
        // address is the base URL followed by "A1.es".
        String url = Url.getSystemMsgBaseUrl() + entity.getSmiCode() + ".es";

        webView.loadUrl(url);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

                // WebView progress runs from 0 to 100, while the activity progress scale runs from
                // 0 to 10000, hence the factor; 50 becomes 5000.
                setProgress(progress * 100);
                if (progress == 100) {
                    loading_layout.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps every navigation inside this
                // WebView.
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On any certificate error the load is cancelled, so the page stays unloaded.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows the error layout; tapping no_data_event_layout hides it again and reloads
                // the page.
                no_data_layout.setVisibility(View.VISIBLE);
            }
        });

        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                no_data_layout.setVisibility(View.GONE);
                webView.reload();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // 表示按返回键
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            // Back moves to the previous page while there is one; otherwise, and for every other
            // key, the default handling runs.
            if (webView.canGoBack()) {
                flag = true;

                //后退
                webView.goBack();
            }
        }

        if (!flag) {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
