// Stand-in for the WeChat SDK's WXWebpageObject (not available here): a plain holder of a link.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
