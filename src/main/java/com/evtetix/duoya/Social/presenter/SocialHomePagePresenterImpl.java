/*
 * Loads the community home page tabs through a SocialModel, choosing the network or the local
 * database by connectivity, and forwards only successful results to the view. It acts as the
 * model's callback itself, and onDestroy clears the view so late replies are dropped.
 */
package com.evtetix.duoya.Social.presenter;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.listener.ModelCallBackForListView;
import com.evtetix.comm.mvp.v.BaseViewUI;
import com.evtetix.duoya.Social.model.SocialModel;
import com.evtetix.duoya.Social.model.SocialModelImpl;
import com.evtetix.lib.util.NetUtil;

/**
 * Description: 社区首页Presenter接口实现类
 */
public class SocialHomePagePresenterImpl implements SocialHomePagePresenter,ModelCallBackForListView {
    BaseViewUI ui;
    SocialModel socialModel;
    public SocialHomePagePresenterImpl(BaseViewUI ui){
        this.ui=ui;
        socialModel=new SocialModelImpl();
    }
    @Override
    public void onDestroy() {
        ui=null;
    }

    @Override
    public void getHomePageTab() {
        // With no connection the cached copy is used instead of failing the request.
        if (NetUtil.isConnect()) {
            socialModel.getHomePageTab(this);
        }else {
            socialModel.getHomePageTabFromDB(this);
        }
    }

    @Override
    public void refreshEnd(RequestResult result) {
        // Results whose code is not 1 are discarded without telling the view.
        if(ui!=null&&result.code==1) {
            ui.updateView(result);
        }
    }

    @Override
    public void loadMoreEnd(RequestResult result) {

    }
}
