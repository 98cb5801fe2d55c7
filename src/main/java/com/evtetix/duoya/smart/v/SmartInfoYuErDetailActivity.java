/*
 * Shows one article, passed in the intent as a serialized SysArticleInfo under "entity", in a
 * WebView loaded from the host plus the article's share URL. It also reports reads, shares and
 * favourite changes to the server. The loading overlay and the title's right icon stay hidden
 * until the page reaches 100 percent. That icon then opens a bottom popup whose two buttons share
 * the article or toggle its favourite flag. Each report goes through readOrFavoriteOrShare on its
 * own thread, carrying the current user code.
 */
package com.evtetix.duoya.smart.v;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysArticleInfo;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.lib.util.CommStringUtil;
import com.welnevan.lib.util.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnevan.lib.view.popupwindows.PopupBottomWindow;

public class SmartInfoYuErDetailActivity extends BaseActivity {

	@ViewInject(R.id.webView)
	protected WebView webView;

	@ViewInject(R.id.loading_layout)
	RelativeLayout loading_layout;

	@ViewInject(R.id.no_data_layout)
	LinearLayout no_data_layout;

	@ViewInject(R.id.no_data_event_layout)
	LinearLayout no_data_event_layout;

	/**
	 * Created anew on every tap of the title's right icon; itemsOnClick dismisses it before
	 * acting.
	 */
	PopupBottomWindow menuWindow;

	/**
	 * Set in initComm from the intent. The share and favourite actions read it, and the favourite
	 * action changes its flag in place.
	 */
	SysArticleInfo entity = null;

	@SuppressWarnings("deprecation")
	@Override
	public void titleRightEvent(View v) {
		menuWindow = new PopupBottomWindow(SmartInfoYuErDetailActivity.this, itemsOnClick);

		// 设置layout在PopupWindow中显示的位置
		menuWindow.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLayout(R.layout.activity_smart_info_yu_er_detail, R.mipmap.back_btn, R.mipmap.more_operarion);

		ViewUtils.inject(this);

		title_left_iv.setVisibility(View.VISIBLE);

		title_center_tv.setText("推荐文章");
		title_right_iv.setVisibility(View.INVISIBLE);

		initComm();
	}

	@Override
	public void initComm() {

		entity = (SysArticleInfo) getIntent().getSerializableExtra("entity");

		// The share URL is relative; Url.HOST is prefixed to it both here and when sharing.
		webView.loadUrl((Url.HOST + entity.getSciShareUrl()));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		webView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {

				// Activity progress runs from 0 to 10000, so a WebView progress of 100 becomes
				// 10000, a full bar.
				SmartInfoYuErDetailActivity.this.setProgress(progress * 100);

				if (progress == 100) {
					loading_layout.setVisibility(View.GONE);
					// The menu icon appears only once the page has loaded fully.
					title_right_iv.setVisibility(View.VISIBLE);
				}

			}
		});
		webView.setWebViewClient(new WebViewClient() {


			/**
			 * 打开网页时不调用系统浏览器， 而是在本WebView中显示
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeping link navigation in this WebView builds the history that onKeyDown steps
				// back through.
				view.loadUrl(url);
				return true;
			}

			/**
			 * 证书无效时取消加载
			 */
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The error layout stays visible until the retry area is tapped, which hides it
				// before reloading.
				no_data_layout.setVisibility(View.VISIBLE);
			}

		});

		no_data_event_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				no_data_layout.setVisibility(View.GONE);
				// Reload retries the current page; the overlay returns only if onReceivedError
				// fires again.
				webView.reload();
			}
		});

		
		// Type 1 records the read as soon as the page is opened.
		readOrFavoriteOrShare(entity, "1");
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; the activity handles it only when no history is
		// left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_1:

				// -----------------设置分享内容
				try {
					if (entity != null) {
						// Sharing needs both a title and a share URL, and any exception from it is
						// ignored. The type 3 report is sent even when nothing was shared.
						if ((!CommStringUtil.isNullOrNothing(entity.getSciTitle()))
								&& (!CommStringUtil.isNullOrNothing(entity.getSciShareUrl()))) {

							MainActivity.shareWeb(SmartInfoYuErDetailActivity.this, entity.getSciTitle(), // 分享标题
									entity.getSciCover(), // 分享图片
									entity.getSciIntroduction(),// 分享描述
									(Url.HOST + entity.getSciShareUrl()));// 分享链接
						}
					}
				} catch (Exception e) {
				}

				readOrFavoriteOrShare(entity, "3"); // 1点击阅读 2点击收藏 3点击分享
				break;
			case R.id.btn_2:
				
				if(entity==null){
					ToastUtil.showToast(getApplicationContext(),"当前内容不支持收藏");
					return;
				}
				
				// 1 已收藏 0 未收藏
				if( ("1".equals(entity.getSciTxtend5()))|| (CommStringUtil.isNullOrNothing(entity.getSciTxtend5()))) {
					
					ToastUtil.showToast(getApplicationContext(),"取消成功");
					
					entity.setSciTxtend5("0");
					
					readOrFavoriteOrShare(entity, "4"); // 1点击阅读 2点击收藏 3点击分享 4取消收藏
					
				}else if ("0".equals(entity.getSciTxtend5())){

					ToastUtil.showToast(getApplicationContext(),"收藏成功");
					
					entity.setSciTxtend5("1");
					
					readOrFavoriteOrShare(entity, "2"); // 1点击阅读 2点击收藏 3点击分享 4取消收藏
				}
				
				break;
			default:
				break;
			}

		}

	};
	
	/**
	 * addType 1点击阅读 2点击收藏 3点击分享 4取消收藏
	 * 
	 * @param addType
	 */
	protected void readOrFavoriteOrShare(final SysArticleInfo entity, final String addType) {

		// Skips the report with no entity, no logged-in user code or no addType. Here suiCode
		// carries the current user's code rather than a list key, and the server's reply is
		// ignored.
		new Thread(new Runnable() {
			@Override
			public void run() {

				if (entity == null) {
					return;
				}

				if (CommStringUtil.isNullOrNothing(MainApplication.currUserCode)) {
					return;
				}

				if (CommStringUtil.isNullOrNothing(addType)) {
					return;
				}

				RequestParams params = new RequestParams();
				params.addBodyParameter("suiCode", MainApplication.currUserCode);
				params.addBodyParameter("sciId", "" + entity.getSciId());

				params.addBodyParameter("addType", addType);

				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/addReadNum.json", params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

					}

					@Override
					public void onFailure(HttpException e, String s) {
					}
				});
			}
		}).start();
	}

}
