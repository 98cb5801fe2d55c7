/*
 * Presenter entry point that starts loading banner ads for a location and period.
 */
package com.evtetix.duoya.comm_mvp.p;

public interface AdPresenter {
    public void getAdList(String location, String periods);
}
