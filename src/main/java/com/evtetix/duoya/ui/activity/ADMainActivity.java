/*
 * Shows the banner passed in "ad" in a WebView with JavaScript enabled, and lets Back walk the
 * WebView's history before it leaves the screen.
 */
package com.evtetix.duoya.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtetix.duoya.R;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.lib.util.CommStringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnevan.lib.img.ad.CycleViewPager.ADInfo;

/**
 * A tapped banner ("ad" extra): opens its skip address, or its image when it has none.
 */
public class ADMainActivity extends BaseActivity {

    @ViewInject(R.id.webView)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_ad_main);
        ViewUtils.inject(this);

        ADInfo ad = (ADInfo) getIntent().getSerializableExtra("ad");
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        // isNullOrNothing decides the target: getUrl is used only when getContent is null or
        // empty.
        webView.loadUrl(CommStringUtil.isNullOrNothing(ad.getContent()) ? ad.getUrl() : ad.getContent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while there is one, and closes the screen only from the
        // first page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
