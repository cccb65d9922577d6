/*
 * Sends every request the same way. Each post overload hands its handler to send, which turns the
 * params map into a JSON body through SignatureUtil.signature and posts it on one shared client.
 */
package com.dalvovan.llyz.http;

import android.content.Context;

import com.dalvovan.llyz.util.SignatureUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Map;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * Posts the signed request (SignatureUtil.signature) as JSON; the handler reads the reply.
 */
public class RequestClient {

    /**
     * One client, created at class load and used by every caller.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void post(Context context, String url, Map<String, Object> params, ResponseHandler handler) {
        send(context, url, params, handler);
    }

    /**
     * ArrayResponseHandler is also a ResponseHandler, so this more specific overload is the one
     * chosen for it; all three overloads end in the same send.
     */
    public static void post(Context context, String url, Map<String, Object> params, ArrayResponseHandler handler) {
        send(context, url, params, handler);
    }

    public static void post(Context context, String url, Map<String, Object> params, HtmlResponseHandler handler) {
        send(context, url, params, handler);
    }

    private static void send(Context context, String url, Map<String, Object> params, AsyncHttpResponseHandler handler) {
        String body = SignatureUtil.signature(params).toJSONString();
        client.post(context, url, new StringEntity(body, ContentType.APPLICATION_JSON), "application/json", handler);
    }
}
