/*
 * Pages through the invite list for the current user's IM name, 30 rows per request, and tells the
 * list view whether more pages remain.
 */
package com.evtetix.duoya.presenter;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.v.BaseListViewUI;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.model.InviteModel;
import com.evtetix.duoya.model.inter.IListModel;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

public class InvitePresenter {

	private BaseListViewUI view;
	private IListModel model;

	// 分页相关
	private int currPage = 0;
	/**
	 * currPage counts pages already shown. Requests ask for currPage + 1 because the server's
	 * pages start at 1.
	 */
	private String pageSize = "30";
	private int totalPages = 0;

	public InvitePresenter(BaseListViewUI view) {
		this.view = view;
		this.model = new InviteModel(this);
	}

	public void refresh() {
		currPage = 0;
		RequestParams param = new RequestParams();
		param.addBodyParameter("imName", "" + MainApplication.currUser.getSuiImName()); // 我的环信ID
		param.addBodyParameter("page", "" + (currPage + 1));// 注意：用户列表分页需要+1操作，否则返回第一页
		param.addBodyParameter("rows", pageSize);

		model.refresh(param);
	}

	public void loadMore() {
		RequestParams param = new RequestParams();

		param.addBodyParameter("imName", "" + MainApplication.currUser.getSuiImName());
		param.addBodyParameter("page", "" + (currPage + 1));
		param.addBodyParameter("rows", pageSize);

		model.loadMore(param);
	}

	public void updateView(RequestResult obj) {
		view.showLoadingView(false);
		if (obj.code == 1) {
			List<?> lst = (List<?>) obj.data;
			if (lst != null && lst.size() > 0) {
				// Only a successful, non-empty page advances currPage and takes the server's
				// pageCount. An error or an empty list leaves both unchanged.
				currPage++;
				totalPages = obj.pageCount;

				view.refreshView(obj);
			}
		} else {
			view.showToastTip(obj.msg);
		}

		// Example: pageCount 3 after refresh gives currPage 1 and more pages. After two loadMore
		// calls currPage is 3 and loading stops.
		if (currPage >= totalPages) {
			view.hasMore(false);
		} else {
			view.hasMore(true);
		}
	}
}
