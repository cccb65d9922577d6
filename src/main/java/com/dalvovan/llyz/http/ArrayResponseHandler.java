/*
 * Narrows ResponseHandler to list replies: onData turns resData into a JSONArray and calls the
 * array form of onResult, which is the only one subclasses implement.
 */
package com.dalvovan.llyz.http;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * A reply whose resData is a list.
 */
public abstract class ArrayResponseHandler extends ResponseHandler {

    public ArrayResponseHandler(Context context) {
        super(context);
    }

    public abstract void onResult(JSONArray result, String errorMsg);

    @Override
    public final void onResult(JSONObject result, String errorMsg) {
    }

    @Override
    protected void onData(Object resData, String errorMsg) {
        // Anything that is not an array, null after a failure included, becomes an empty array, so
        // result is never null and errorMsg tells success from failure.
        onResult(resData instanceof JSONArray ? (JSONArray) resData : new JSONArray(), errorMsg);
    }
}
