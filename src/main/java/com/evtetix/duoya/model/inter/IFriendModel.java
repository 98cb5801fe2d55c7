/*
 * Follow and unfollow requests; each reports its outcome later through the listener passed with
 * the params.
 */
package com.evtetix.duoya.model.inter;

import com.evtetix.duoya.presenter.FriendPresenter;
import com.lidroid.xutils.http.RequestParams;

public interface IFriendModel {
    void addFriend(RequestParams params, FriendPresenter.AddFriendListener listener);

    void delFriend(RequestParams params, FriendPresenter.DelFriendListener listener);
}
