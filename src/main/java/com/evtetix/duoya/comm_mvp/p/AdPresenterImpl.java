/*
 * Connects the ad model to the view: getAdList queries the cache and then, when a connection
 * exists, the network. Each result that arrives at refreshEnd is converted into ADInfo items for
 * the view. Both sources report through the same callback, so the view can be updated twice, first
 * with cached ads and then with fresh ones.
 */
package com.evtetix.duoya.comm_mvp.p;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.listener.ModelCallBackForListView;
import com.evtetix.duoya.comm_mvp.m.AdModel;
import com.evtetix.duoya.comm_mvp.m.AdModelImpl;
import com.evtetix.duoya.comm_mvp.v.AdViewUI;
import com.evtetix.duoya.entity.SysBannerAd;
import com.evtetix.lib.util.NetUtil;
import com.welnevan.lib.img.ad.CycleViewPager.ADInfo;

import java.util.ArrayList;
import java.util.List;

public class AdPresenterImpl implements AdPresenter, ModelCallBackForListView {
    AdModel model;
    AdViewUI ui;

    public AdPresenterImpl(AdViewUI ui) {
        this.ui = ui;
        this.model = new AdModelImpl();
    }

    @Override
    public void getAdList(final String location, final String periods) {
        // The work runs on a new thread, so the database read does not block the caller;
        // refreshEnd for the cached result therefore runs on this background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                model.getAdListFromDB(location, periods, AdPresenterImpl.this);

                if (NetUtil.isConnect()) {
                    model.getAdListFromNet(location, periods, AdPresenterImpl.this);
                }
            }
        }).start();
    }

    @Override
    public void refreshEnd(RequestResult result) {
        if (result.code == 1 && result.data != null) {
            List<SysBannerAd> sysBannerAds = (List<SysBannerAd>) result.data;
            // An empty list leaves the current display as it is instead of clearing it.
            if (sysBannerAds.size() == 0) return;
            final ArrayList<ADInfo> infos = new ArrayList<ADInfo>();
            for (SysBannerAd item : sysBannerAds) {
                ADInfo adInfo = new ADInfo();
                adInfo.setUrl(item.getSbaImage());
                adInfo.setContent(item.getSbaSkipAddr());
                // Concatenating with an empty string turns the id and skip type into text; for
                // example, id 12 becomes "12".
                adInfo.setId(item.getSbaId() + "");
                adInfo.setType(item.getSbaSkipType() + "");
                infos.add(adInfo);
            }
            ui.updateAdShow(infos);
        }
    }

    @Override
    public void loadMoreEnd(RequestResult result) {

    }
}
