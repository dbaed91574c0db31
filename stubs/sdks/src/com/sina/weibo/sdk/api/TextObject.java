// Stand-in for the Weibo share SDK's TextObject (not available here): a plain holder.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
