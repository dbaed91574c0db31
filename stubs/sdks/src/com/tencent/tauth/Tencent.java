// Stand-in for the QQ share SDK's Tencent client (not available here): QQ is taken as not
// installed, so a share does nothing and calls none of the listener's methods.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
    }
}
