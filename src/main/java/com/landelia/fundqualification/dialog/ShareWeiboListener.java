/*
 * Turns each Weibo share outcome (cancel, completion or exception) into a short toast; these
 * callbacks never use the stored dialog reference.
 */
package com.landelia.fundqualification.dialog;

import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.landelia.fundqualification.R;

final class ShareWeiboListener implements WeiboAuthListener {
    private ShareDialog shareDialog;

    ShareWeiboListener(ShareDialog shareDialog) {
        this.shareDialog = shareDialog;
    }

    @Override
    public final void onCancel() {
        ShareDialog.showToast(R.string.share_cancel);
    }

    @Override
    public final void onComplete(Bundle bundle) {
        // The result bundle is ignored; only the success toast appears.
        ShareDialog.showToast(R.string.share_success);
    }

    @Override
    public final void onWeiboException(WeiboException e) {
        ShareDialog.showToast(R.string.share_fail);
    }
}
