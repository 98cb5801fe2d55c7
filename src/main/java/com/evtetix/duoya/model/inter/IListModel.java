/*
 * Two paged-list requests, tagged so the receiver can tell them apart.
 */
package com.evtetix.duoya.model.inter;

import com.lidroid.xutils.http.RequestParams;

public interface IListModel {
    void refresh(RequestParams param);

    void loadMore(RequestParams param);
}
