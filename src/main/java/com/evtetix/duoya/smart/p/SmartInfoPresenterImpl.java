/*
 * Drives paging for the article list. refresh loads page 1 from the network or, when offline, from
 * the cache, and loadMore requests the next page. The model reports back through refreshEnd and
 * loadMoreEnd, which update the page counters and the attached view. currPage and totalPages are
 * the state shared across these calls.
 */
package com.evtetix.duoya.smart.p;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.listener.ModelCallBackForListView;
import com.evtetix.comm.mvp.v.BaseListViewUI;
import com.evtetix.duoya.entity.SysArticleInfo;
import com.evtetix.duoya.smart.m.SmartInfoModel;
import com.evtetix.duoya.smart.m.SmartInfoModelImpl;
import com.evtetix.lib.util.NetUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;

public class SmartInfoPresenterImpl implements SmartInfoPresenter, ModelCallBackForListView {

	SmartInfoModel smartInfoModel;

	/**
	 * Number of pages loaded so far; each request asks for the one-based page currPage + 1.
	 */
	int currPage = 0;
	int pageSize = 30;
	int totalPages = 0;

	BaseListViewUI ui;

	public SmartInfoPresenterImpl(BaseListViewUI ui) {
		this.ui = ui;
		smartInfoModel = new SmartInfoModelImpl();
	}

	@Override
	public void refresh(final String suiCode, final String intelligentTType) {
		
		// Runs on a new thread. On the cache path, refreshEnd is then called on that same thread.
		new Thread(new Runnable() {
			public void run() {
				if (NetUtil.isConnect()) {
					
					// Reset only on the network path; the offline path leaves currPage as it was.
					currPage = 0;

					RequestParams params = new RequestParams();
					params.addBodyParameter("page", "" + (currPage + 1));
					params.addBodyParameter("rows", "" + pageSize);
					
					smartInfoModel.refresh(suiCode, intelligentTType, params, SmartInfoPresenterImpl.this);
				} else {
					smartInfoModel.refreshFromDB(suiCode, intelligentTType,
							SmartInfoPresenterImpl.this);
				}
			}
		}).start();
	}

	@Override
	public void loadMore(final String suiCode,final String intelligentTType) {
		// NetUtil.isConnected returns a status text; anything not ending in OK is shown to the
		// user and paging stops.
		String netStatus = NetUtil.isConnected();
		if (!netStatus.endsWith("OK")) {
			ui.showToastTip(netStatus);
			ui.hasMore(false);
		} else {

			RequestParams params = new RequestParams();
			
			// The model's loadMore does not add the key pair, so it must be set here.
			params.addBodyParameter("suiCode", suiCode);
			params.addBodyParameter("intelligentTType", intelligentTType);
			
			params.addBodyParameter("page", "" + (currPage + 1));
			params.addBodyParameter("rows", "" + pageSize);
			smartInfoModel.loadMore(params, SmartInfoPresenterImpl.this);
		}
	}

	@Override
	public void refreshEnd(RequestResult result) {
		if (ui != null) {

			ui.showLoadingView(false);

			if (result.code == 1 && result.data != null) {

				ArrayList<SysArticleInfo> list = (ArrayList<SysArticleInfo>) result.data;

				// Only a non-empty page advances the counter. With totalPages 3, a refresh leaves
				// currPage at 1 and hasMore true; two more pages bring it to 3 and hasMore false.
				if (list.size() > 0) {
					currPage++;
					totalPages = result.pageCount;
				}

				if (currPage < (totalPages)) {
					ui.hasMore(true);
				} else {
					ui.hasMore(false);
				}

				ui.refreshView(result);
			} else {
				ui.showToastTip(result.msg);
			}
		}
	}

	@Override
	public void loadMoreEnd(RequestResult result) {
		if (ui != null) {
			if (result.code == 1 && result.data != null) {

				ArrayList<SysArticleInfo> list = (ArrayList<SysArticleInfo>) result.data;

				// totalPages is not updated here; it keeps the value from the last refresh.
				if (list.size() > 0) {
					currPage++;
				}

				if (currPage < (totalPages)) {
					ui.hasMore(true);
				} else {
					ui.hasMore(false);
				}

				ui.loadMoreView(result);
			} else {
				ui.showToastTip(result.msg);
			}
		}
	}

	@Override
	public void onDestroy() {
		// With the view dropped, late model callbacks do nothing, since both end methods check ui
		// first.
		ui = null;
	}

}
