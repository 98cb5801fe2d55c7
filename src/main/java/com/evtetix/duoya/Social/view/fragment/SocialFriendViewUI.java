/*
 * Extends the list view contract with a callback that shows two text values.
 */
package com.evtetix.duoya.Social.view.fragment;

import com.evtetix.comm.mvp.v.BaseListViewUI;

public interface SocialFriendViewUI extends BaseListViewUI{
    void showFriendTadTxt(String tadTxt, String friendTxt);
}
