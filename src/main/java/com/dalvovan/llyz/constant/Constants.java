/*
 * Keeps the signed-in session and app-wide lists as mutable static fields that every screen reads
 * and writes; getDefaultUserParams starts a request map from the current USERID.
 */
package com.dalvovan.llyz.constant;

import com.dalvovan.llyz.entity.CourierEntity;
import com.dalvovan.llyz.entity.SearchStatusEntity;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局常量与登录会话
 */
public class Constants {

    /**
     * getDefaultUserParams reads this at call time, so a map built before USERID is set carries
     * its starting value.
     */
    public static String USERID = "";
    /** Signed into every request, so it is never null. */
    public static String TOKEN = "";
    public static String USERNAME = "";
    public static String SIGNKEY = "llyz-2.1.9-sign";
    public static String VERIFYCODE = "";
    public static String MOBILE = "";
    public static String LOGINMOBILE = "";
    public static String AGENTREGISTERId = "";
    public static String ORDERCODE = "";
    /**
     * Starts null, unlike the other strings, so readers must check for null.
     */
    public static String WXBACKURL = null;
    public static String WXAPPID = "wx0000000000000000";

    public static IWXAPI iwxapi;

    /** The courier of the current arrival round. */
    public static CourierEntity COURIERENTITY = null;

    /** Saved phone numbers, filled from the phone table at start. */
    public static List<String> phoneData = new ArrayList<String>();

    public static List<SearchStatusEntity> searchStatusEntities = new ArrayList<SearchStatusEntity>();

    public static final String ACTIONBACK = "com.dalvovan.llyz.ACTION_BACK";
    public static final String ACTIONTABCHANGE = "com.dalvovan.llyz.ACTION_TAB_CHANGE";

    public static Map<String, Object> getDefaultUserParams() {
        // A new map on each call, so keys a caller adds do not leak into the next request; e.g.
        // USERID "42" gives {userId=42}.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", USERID);
        return params;
    }
}
