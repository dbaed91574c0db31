/*
 * Receives the QQ share result and shows a matching toast. On completion or error, it deletes the
 * image that saveShareImage wrote, reaching it through the dialog's imageFile field.
 */
package com.landelia.fundqualification.dialog;

import android.os.Environment;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.landelia.fundqualification.R;

final class ShareQqListener implements IUiListener {
    private ShareDialog shareDialog;

    ShareQqListener(ShareDialog shareDialog) {
        this.shareDialog = shareDialog;
    }

    @Override
    public final void onCancel() {
        ShareDialog.showToast(R.string.share_cancel);
    }

    @Override
    public final void onComplete(Object response) {
        shareDialog.imageFile.delete();
        ShareDialog.showToast(R.string.share_success);
    }

    @Override
    public final void onError(UiError error) {
        // When storage is unmounted, only the storage toast is shown and the image file is left in
        // place.
        if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            ShareDialog.showToast(R.string.sd_card_is_abnormal);
        } else {
            shareDialog.imageFile.delete();
            ShareDialog.showToast(R.string.share_fail);
        }
    }
}
