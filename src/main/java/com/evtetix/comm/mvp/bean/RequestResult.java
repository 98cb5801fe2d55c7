/*
 * Carries one request outcome between model, presenter and view: a status code, a message, a
 * payload and a page count. The code starts as FAILURE, so a result whose code is never set reads
 * as failed.
 */
package com.evtetix.comm.mvp.bean;

public class RequestResult {
    public final static int FAILURE = 0;
    public final static int OK = 1;

    public final static int ERROR_FROM_APP = 21;
    public final static String NO_MORE_DATA = "没有更多数据了";
    /**
     * The app-side error message reuses the no-more-data text.
     */
    public final static String ERROR_FROM_APP_MSG = NO_MORE_DATA;

    public final static int ERROR_FROM_SERVER = 42;
    public final static String ERROR_FROM_SERVER_MSG = "访问服务器失败，请稍候重试";

    public final static String ERROR_FROM_EDIT = "修改不成功";

    public int code = FAILURE;

    public String msg;

    public int pageCount;// 数据分页数
    public Object data;
    public int loadType;

    public final int loadType_REFRESH = 0;
    public final int loadType_LOADMORE = 1;

    public RequestResult() {

    }
    public RequestResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
