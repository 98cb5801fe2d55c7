/*
 * Marker view interface that adds nothing to BaseViewUI.
 */
package com.evtetix.duoya.player.view;

import com.evtetix.comm.mvp.v.BaseViewUI;

public interface PlayerView extends BaseViewUI{

}
