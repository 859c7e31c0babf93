/*
 * Reduces the text callbacks to one abstract method that receives the body on success. Failures
 * are only logged with their status code, so subclasses get no call when a request fails.
 */
package com.android.tlkj.gaotang.async;

import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 只关心返回文本的请求回调
 */
public abstract class HandyResponseHandler extends TextHttpResponseHandler {

    public abstract void onResponseString(String responseString);

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        onResponseString(responseString);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Log.e("HandyResponseHandler", "请求失败：" + statusCode, throwable);
    }
}
