package com.landelia.fundqualification;

/**
 * QR scan loop runner, repeated every 200 ms.
 */
final class QrScanLoopRunnable implements Runnable {
    
    /**
     * Drives repeated scan attempts on the activity's handler.
     */
    private QRScannerActivity activity;

    
    /**
     * Constructor.
     * @param activity activity
     */
    QrScanLoopRunnable(QRScannerActivity activity) {
        this.activity = activity;
    }
    

    @Override
    public final void run() {
        QRScannerActivity.requestPreviewFrame(activity);
        // Reposts itself every 200 ms. Nothing here stops the loop; it runs until the runnable is
        // removed from the handler's queue.
        activity.handler.postDelayed(this, 200);
    }
}
