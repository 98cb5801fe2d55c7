/*
 * Adds two success callbacks, deleteBlackUserOK and doBlackUserOK, to BaseViewUI.
 */
package com.evtetix.duoya.user.view;

import com.evtetix.comm.mvp.v.BaseViewUI;

public interface UserInfoUI extends BaseViewUI {

    public void deleteBlackUserOK();

    public void doBlackUserOK();
}
