/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which is not served here: only the members
 * that the app calls. Nothing reaches WeChat: sendReq answers that nothing was paid or sent.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
