/*
 * Decodes QR codes from camera preview frames and reports the first hit to the server, using the
 * activity's course, lesson and room ids. The scanning flag stops repeat requests until
 * QrScanHandler sets it again. Any exception shows a toast and schedules another scan.
 */
package com.landelia.fundqualification;

import android.hardware.Camera;
import android.util.Log;

import com.google.zxing.PlanarYUVLuminanceSource;

import com.landelia.fundqualification.model.UserSession;

import org.json.JSONObject;

/**
 * Camera preview callback.
 */
final class QrPreviewCallback implements Camera.PreviewCallback {
    
    private QRScannerActivity activity;

    
    /**
     * Constructor.
     * @param activity activity
     */
    QrPreviewCallback(QRScannerActivity activity) {
        this.activity = activity;
    }
    

    @Override
    public final void onPreviewFrame(byte[] bytes, Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        int width = parameters.getPreviewSize().width;
        int height = parameters.getPreviewSize().height;

        try
        {
            // Clearing the old result first means a frame that yields nothing cannot resend the
            // previous code.
            activity.scanResult = null;
            // Only a centred square is decoded. Its left edge is (width - height) / 2, its top is
            // 2, and each side is height - 6. For a 640x480 frame that gives left 80, top 2, and a
            // 474 by 474 area.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(bytes, width, height, (width - height) / 2,
                    2, height - 6, height - 6, false);
            activity.scanResult = activity.decodeQr(source);

            // Send to server if QR code found.
            if (activity.scanning && activity.scanResult != null) {
                // Cleared before the request goes out, so later frames still decode but trigger no
                // further requests.
                activity.scanning = false;

                // Populate params
                JSONObject params = new JSONObject();
                params.put("token", UserSession.getInstance().getToken());
                params.put("code", activity.scanResult);
                params.put("course_id", activity.courseId);
                params.put("lesson_id", activity.lessonId);
                params.put("classroom_id", activity.roomId);
                
                // Call API
                activity.sendRequest(params, 307);
                Log.v("QR Code", activity.scanResult);
            }
        } catch (Exception error) {
            // JSON errors and decode exceptions both end here, and the user is told the code was
            // not recognised.
            error.printStackTrace();
            activity.showToast(R.string.qr_not_recognized);
            activity.scheduleRescan();
        }
    }
}
