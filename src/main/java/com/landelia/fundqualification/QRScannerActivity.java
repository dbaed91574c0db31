/*
 * Scans QR codes from the camera preview for the room, course and lesson given as intent extras.
 * onCreate posts a QrScanLoopRunnable to a QrScanHandler. requestPreviewFrame registers
 * previewCallback for one preview frame at a time, and only while scanning is true and a camera
 * exists. decodeQr turns a frame's luminance data into text. Any server reply closes the screen
 * with a toast, while an error calls scheduleRescan.
 */
package com.landelia.fundqualification;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.CameraPreview;
import com.landelia.fundqualification.util.CameraPreviewHandler;

import org.json.JSONObject;

public class QRScannerActivity extends BaseActivity {
    int courseId;
    int lessonId;
    int roomId;
    QrScanHandler handler;
    CameraPreview cameraPreview;
    private SurfaceView surfaceView;

    String scanResult = null;
    /**
     * Starts true and is set true again on every resume; requestPreviewFrame checks it before
     * asking for a frame.
     */
    boolean scanning = true;
    Camera.PreviewCallback previewCallback = new QrPreviewCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscanner);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(getTitle());
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        this.roomId = getIntent().getIntExtra("ROOM_ID", 0);
        this.courseId = getIntent().getIntExtra("INTENT_COURSE_ID", 0);
        this.lessonId = getIntent().getIntExtra("INTENT_LESSON_ID", 0);
        this.handler = new QrScanHandler(this);
        ((TextView) findViewById(R.id.qr_url)).setText(AppUtils.getInstance().getAccount().getQrUrl());
        this.surfaceView = (SurfaceView) findViewById(R.id.sfv_camera);
        this.cameraPreview = new CameraPreview(this.surfaceView.getHolder(), this.surfaceView);
        QrScanLoopRunnable loopRunnable = new QrScanLoopRunnable(this);
        this.handler.post(loopRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.scanning = true;
        // Restarts the preview only when a camera is already open. A CameraPreviewHandler is
        // created for that camera, but no reference to it is kept.
        if (this.cameraPreview != null && this.cameraPreview.getCamera() != null) {
            this.cameraPreview.getCamera().startPreview();
            new CameraPreviewHandler(this.cameraPreview.getCamera());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, including a rescan that is
        // still queued.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResponse(Request request, Object result) {
        handleResponse(request, (JSONObject) result);
    }

    @Override
    public final void handleResponse(Request request, JSONObject result) {
        // Any successful response, whatever its code, shows the toast and closes the screen, and
        // finish runs before the base handler.
        showToast(R.string.live_on_pc);
        finish();
        super.handleResponse(request, result);
    }

    // Returns the decoded text, or null when the frame holds no readable code
    static String decodeQr(PlanarYUVLuminanceSource source) {
        String text = null;
        try {
            // HybridBinarizer turns the luminance data into black and white, and MultiFormatReader
            // tries its supported formats. Any failure, such as no code in the frame, is swallowed
            // and null is returned.
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            text = new MultiFormatReader().decode(bitmap).getText();
        } catch (Exception e) {
        }
        return text;
    }

    // Asks the camera for the next preview frame while scanning is active
    static void requestPreviewFrame(QRScannerActivity activity) {
        if (activity.scanning && activity.cameraPreview != null && activity.cameraPreview.getCamera() != null) {
            // A one-shot callback fires for a single frame, so it has to be registered again for
            // each frame.
            activity.cameraPreview.getCamera().setOneShotPreviewCallback(activity.previewCallback);
        }
    }

    public final void scheduleRescan() {
        // Message 1 reaches the handler after 2000 ms.
        this.handler.sendEmptyMessageDelayed(1, 2000L);
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        // A failed request schedules another scan attempt before the base error handling runs.
        scheduleRescan();
        super.onErrorResponse(request, error);
    }
}
