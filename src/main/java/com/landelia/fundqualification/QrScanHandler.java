/*
 * Receives messages on the scanner activity's behalf, and message 1 turns scanning back on after
 * QrPreviewCallback has turned it off.
 */
package com.landelia.fundqualification;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * QR code scan handler.
 */
final class QrScanHandler extends Handler {

    /**
     * The weak reference lets the activity be collected while messages are still queued. Messages
     * that arrive afterwards are dropped.
     */
    private WeakReference activityRef;
    

    /**
     * Constructor.
     * @param activity activity
     */
    public QrScanHandler(QRScannerActivity activity) {
        activityRef = new WeakReference<QRScannerActivity>(activity);
    }


    @Override
    public final void handleMessage(Message msg) {

        QRScannerActivity activity = (QRScannerActivity) activityRef.get();
        if (activity == null) {
            return;
        }

        switch (msg.what) {
            case 1:
                activity.scanning = true;
                break;
            default:
                break;
        }
    }
}
