/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which is not served here: only the members
 * that the app calls. Nothing reaches WeChat: sendReq answers that nothing was paid or sent.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
