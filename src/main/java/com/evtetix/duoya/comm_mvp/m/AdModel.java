/*
 * Model contract for loading banner ads by location and period, from the local database or the
 * network, with results reported through a list-view callback.
 */
package com.evtetix.duoya.comm_mvp.m;

import com.evtetix.comm.mvp.listener.ModelCallBackForListView;

public interface AdModel {
    void getAdListFromDB(String location, String periods, ModelCallBackForListView callBack);

    void getAdListFromNet(String location, String periods, ModelCallBackForListView callBack);
}
