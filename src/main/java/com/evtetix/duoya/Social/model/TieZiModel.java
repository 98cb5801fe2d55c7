/*
 * Contract for the writeTieZi and replyTieZi requests, each taking prepared RequestParams.
 */
package com.evtetix.duoya.Social.model;

import com.lidroid.xutils.http.RequestParams;

/**
 * 写帖子模型
 */
public interface TieZiModel {
    void writeTieZi(RequestParams params);

    void replyTieZi(RequestParams params);
}
