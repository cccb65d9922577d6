/*
 * Hands the reply body to onResult as UTF-8 text with a null errorMsg, or null text with a fixed
 * network-failure message on failure.
 */
package com.dalvovan.llyz.http;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * A reply read as text (the HTML pages).
 */
public abstract class HtmlResponseHandler extends AsyncHttpResponseHandler {

    public HtmlResponseHandler() {
    }

    public abstract void onResult(String result, String errorMsg);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            // An exception thrown from onResult is caught here and only logged.
            onResult(new String(responseBody, "UTF-8"), null);
        } catch (Exception e) {
            Log.e("HtmlResponseHandler", "onResult", e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onResult(null, "网络连接失败，请稍后重试");
    }
}
