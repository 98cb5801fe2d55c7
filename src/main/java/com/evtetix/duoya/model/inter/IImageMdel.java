/*
 * Two image requests whose results reach the presenter, not the caller.
 */
package com.evtetix.duoya.model.inter;

import com.lidroid.xutils.http.RequestParams;

public interface IImageMdel {
    void setDuoyaBigMap(RequestParams params);

    void getDuoyaBigMap(RequestParams params);

}
