/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which is not served here: only the members
 * that the app calls. Nothing reaches WeChat: sendReq answers that nothing was paid or sent.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public static final int WXSceneFavorite = 2;

        public WXMediaMessage message;
        public int scene;
    }
}
