/*
 * Sends GET and POST requests through one shared AsyncHttpClient. Relative paths get the server
 * root put in front, and each reply goes to the handler the caller passes in.
 */
package com.android.tlkj.gaotang.async;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 网络请求：相对地址都在服务器根地址之下
 */
public class AsyncHttpHelper {
    public static final String BASE_URL = "http://app.community.example/";
    private static final AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Example: "api/get_prompt.ashx" is requested at BASE_URL followed by that path.
     */
    public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.post(BASE_URL + url, params, handler);
    }

    /**
     * url 为完整地址，原样使用
     */
    public static void post(String url, RequestParams params, ResponseHandlerInterface handler, boolean absolute) {
        // The flag only selects this overload; its value is never read, so url is sent unchanged
        // whether it is true or false.
        client.post(url, params, handler);
    }

    public static void get(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.get(BASE_URL + url, params, handler);
    }
}
