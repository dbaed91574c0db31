// Stand-in for the Weibo share SDK's error type (not available here): only named as a parameter type.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
