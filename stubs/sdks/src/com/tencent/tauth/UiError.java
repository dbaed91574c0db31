// Stand-in for the QQ share SDK's error type (not available here): only named as a parameter type.
package com.tencent.tauth;

public class UiError {
}
