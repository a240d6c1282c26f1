// Stands in for xUtils 2's HttpRequest (com.lidroid.xutils.http.client): its method names.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
