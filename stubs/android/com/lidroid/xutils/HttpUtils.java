// Replacement for xUtils 2 (not on any registry): HTTP requests and file downloads over HttpURLConnection.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {

    /** The response body (UTF-8) arrives as the String result; params may be null. */
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        return new HttpHandler<>(method, url, null, false, callBack).execute(params);
    }

    /** Writes url to the file target, continuing a partial file when autoResume. */
    public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
        return new HttpHandler<>(HttpRequest.HttpMethod.GET, url, new File(target), autoResume, callBack).execute();
    }
}
