/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which is not served here: only the members
 * that the app calls. Nothing reaches WeChat: sendReq answers that nothing was paid or sent.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Hands a request (pay, share) to WeChat; false when WeChat did not take it. */
    boolean sendReq(BaseReq req);
}
