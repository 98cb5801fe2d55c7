/*
 * View callbacks for account screens, adding sendYZM with a boolean result.
 */
package com.evtetix.duoya.user.view;

import com.evtetix.comm.mvp.v.BaseViewUI;

public interface AccountUI extends BaseViewUI{

    public void sendYZM(boolean isOk);
}
