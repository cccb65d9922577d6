/*
 * Builds signed request data for the server. signature adds a token, a timeStamp in seconds and a
 * 16-character nonce to the caller's params, which go under reqData. It joins every non-empty
 * key=value pair in sorted key order, appends "key=" and Constants.SIGNKEY, and stores the MD5 of
 * that text as signature. buildUrlSignature signs the same way with userId and flat string params,
 * then writes the fields into a GET URL.
 */
package com.dalvovan.llyz.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvovan.llyz.constant.API;
import com.dalvovan.llyz.constant.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SignatureUtil {


    /**
     * 请求参数签名
     * @param params
     * @return
     */
    public static JSONObject signature(Map<String,Object> params){
        List<String> sortKey = new ArrayList<String>();
        Map<String,Object> requestParams = new HashMap<String,Object>();
        requestParams.putAll(getSignatureParams());
        // The params are copied into a JSONObject; its text form is what gets signed.
        requestParams.put("reqData", JSON.parseObject(JSON.toJSONString(params)));

        for(String key : requestParams.keySet()){
            sortKey.add(key);
        }

        // Plain String order, so uppercase sorts before lowercase; the base keys sort as nonceStr,
        // reqData, signature-free timeStamp, token ("timeStamp" before "token" because 'i' < 'o').
        Collections.sort(sortKey, new Comparator<String>() {
            @Override
            public int compare(String s, String s2) {
                return s.compareTo(s2);
            }
        });

        StringBuffer sb = new StringBuffer();
        for (String key : sortKey){
            // Pairs are joined with no separator, for example
            // "nonceStr=ABreqData={...}timeStamp=1token=T"; empty values are left out.
            if(!StringUtils.isEmpty(requestParams.get(key).toString()))
                sb.append(key).append("=").append(requestParams.get(key).toString());
        }
        // "key=" follows the last value directly, with no separator.
        sb.append("key=").append(Constants.SIGNKEY);
        requestParams.put("signature",DigestUtils.md5(sb.toString()));

        // reqData is sent as the same JSON text that was signed, not as a nested object.
        requestParams.put("reqData",requestParams.get("reqData").toString());

        return JSON.parseObject(JSON.toJSONString(requestParams));
    }

    /**
     * 登录密码加密
     * @param userCode
     * @param password
     * @return
     */
    public static String loginNature(String userCode , String password){
        // MD5 of userCode and password joined with no separator.
        return DigestUtils.md5(userCode+password);
    }

    /**
     * 返回参数签名
     * @return
     */
    public static Map<String,Object> getSignatureParams(){
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("token",Constants.TOKEN);
        // Seconds, not milliseconds.
        params.put("timeStamp",System.currentTimeMillis()/1000);
        // The first 16 hex digits of a random UUID with the dashes removed, in uppercase.
        params.put("nonceStr",UUID.randomUUID().toString().replaceAll("-","").substring(0,16).toUpperCase());

        return  params;
    }

    /**
     * Builds a signed GET URL on API.SERVICE_HOST; the caller's params are signed and also
     * appended to the query.
     */
    public static String buildUrlSignature(String url,Map<String,String> params){
        StringBuffer urlBuilder = new StringBuffer(API.SERVICE_HOST+url);
        Map<String,Object> requestParams = new HashMap<String,Object>();

        List<String> sortKey = new ArrayList<String>();
        requestParams.putAll(getSignatureParams());
        requestParams.put("userId",Constants.USERID);
        // Caller params are added after the base fields, so a key with the same name replaces that
        // field's value in the signed set.
        for(String key : params.keySet())
            requestParams.put(key,params.get(key));
        for(String key : requestParams.keySet())
            sortKey.add(key);
        Collections.sort(sortKey, new Comparator<String>() {
            @Override
            public int compare(String s, String s2) {
                return s.compareTo(s2);
            }
        });

        StringBuffer sb = new StringBuffer();
        for (String key : sortKey){
            if(!StringUtils.isEmpty(requestParams.get(key).toString()))
                sb.append(key).append("=").append(requestParams.get(key).toString());
        }
        sb.append("key=").append(Constants.SIGNKEY);

        // The query starts with token, timeStamp, nonceStr, userId and signature in that order,
        // then the caller's params.
        urlBuilder.append("?token=").append(Constants.TOKEN).append("&timeStamp=").append(requestParams.get("timeStamp")).append("&nonceStr=")
                .append(requestParams.get("nonceStr")).append("&userId=").append(Constants.USERID).append("&signature=").append(DigestUtils.md5(sb.toString()));

        // The values are URL-encoded, so the server reads back the values that were signed.
        try {
            for(String key : params.keySet())
                urlBuilder.append("&").append(key).append("=").append(URLEncoder.encode(params.get(key), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }

        Log.e("验证网址",urlBuilder.toString());
        return urlBuilder.toString();
    }
}
