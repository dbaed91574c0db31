// Stand-in for the Weibo share SDK's WeiboMultiMessage (not available here): a plain holder.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
