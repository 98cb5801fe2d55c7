/*
 * Paging operations the list view calls: reload the first page or fetch the next one for a key
 * pair.
 */
package com.evtetix.duoya.smart.p;

import com.evtetix.comm.mvp.p.BasePresenter;

public interface SmartInfoPresenter extends BasePresenter {

	void refresh(String suiCode, String intelligentTType);

	void loadMore(String suiCode, String intelligentTType);

}
