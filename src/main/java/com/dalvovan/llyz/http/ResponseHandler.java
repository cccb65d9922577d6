/*
 * Turns every reply into one onData call. onSuccess parses the JSON body, stores returnCode and
 * picks the error message, and onFailure supplies a network error. deliver passes both on and logs
 * anything that onResult throws.
 */
package com.dalvovan.llyz.http;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Reads {"returnCode", "returnMsg", "resData"}: errorMsg is null for code 0, and for 2001, whose
 * data the caller reads after ReturnCode.returnCode; any other code gives its returnMsg.
 */
public abstract class ResponseHandler extends AsyncHttpResponseHandler {

    protected Context context;

    public ResponseHandler(Context context) {
        this.context = context;
    }

    public abstract void onResult(JSONObject result, String errorMsg) throws Exception;

    protected void onData(Object resData, String errorMsg) throws Exception {
        // Subclasses override onData for other data shapes. Here anything that is not an object,
        // null included, becomes an empty JSONObject, so onResult never receives null.
        onResult(resData instanceof JSONObject ? (JSONObject) resData : new JSONObject(), errorMsg);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        Object resData = null;
        String errorMsg;
        try {
            JSONObject reply = JSON.parseObject(new String(responseBody, "UTF-8"));
            // Stored in the static ReturnCode.returnCode before onResult runs, so it holds the
            // code of the latest reply from any handler. A missing returnCode reads as 0 through
            // getIntValue and counts as success.
            ReturnCode.returnCode = reply.getIntValue("returnCode");
            resData = reply.get("resData");
            // Example: returnCode 1 gives the server's returnMsg as errorMsg while resData is
            // still delivered alongside it.
            errorMsg = ReturnCode.returnCode == 0 || ReturnCode.returnCode == 2001 ? null : reply.getString("returnMsg");
        } catch (Exception e) {
            errorMsg = "数据解析错误";
        }
        deliver(resData, errorMsg);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // No body is read on failure; resData stays null, so onData's fallback gives an empty
        // object or array.
        deliver(null, "网络连接失败，请稍后重试");
    }

    private void deliver(Object resData, String errorMsg) {
        try {
            onData(resData, errorMsg);
        } catch (Exception e) {
            Log.e("ResponseHandler", "onResult", e);
        }
    }
}
