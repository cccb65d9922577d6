/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which is not served here: only the members
 * that the app calls. Nothing reaches WeChat: sendReq answers that nothing was paid or sent.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
