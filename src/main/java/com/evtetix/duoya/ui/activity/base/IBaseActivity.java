/*
 * Declares five setup hooks that implementing activities must provide.
 */
package com.evtetix.duoya.ui.activity.base;

public interface IBaseActivity {

    void initParameter();

    void initView();

    void setListener();

    void setValue();

    void initComm();
}
