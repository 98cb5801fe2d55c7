/*
 * Callback a model uses to hand one finished RequestResult back.
 */
package com.evtetix.comm.mvp.listener;

import com.evtetix.comm.mvp.bean.RequestResult;

/**
 * M->P
 */
public interface ModelCallBack {
    void doEnd(RequestResult result);
}
