/*
 * View callback that receives the ads already converted for the cycling image pager.
 */
package com.evtetix.duoya.comm_mvp.v;

import com.welnevan.lib.img.ad.CycleViewPager.ADInfo;

import java.util.ArrayList;

public interface AdViewUI {
    void updateAdShow(ArrayList<ADInfo> infos);
}
