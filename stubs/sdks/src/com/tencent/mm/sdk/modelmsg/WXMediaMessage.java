// Stand-in for the WeChat SDK's WXMediaMessage (not available here): a plain holder of a share message.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    /** What a message carries: a web page or an image. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    private final IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
