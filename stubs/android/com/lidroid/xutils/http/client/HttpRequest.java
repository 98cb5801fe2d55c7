// Replacement for xUtils 2 (not on any registry): holds the request methods.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod { GET, POST }
}
