/*
 * Presenter contract whose only member is the onDestroy teardown hook.
 */
package com.evtetix.comm.mvp.p;

public interface BasePresenter {
    void onDestroy();
}
