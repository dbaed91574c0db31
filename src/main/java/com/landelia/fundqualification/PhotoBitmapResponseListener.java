package com.landelia.fundqualification;

import android.graphics.Bitmap;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * Response listener for photo bitmap.
 */
final class PhotoBitmapResponseListener implements Response.Listener<Bitmap> {
    
    /**
     * Receives a downloaded photo for scaling.
     */
    private ScalePhotoActivity activity;
    
    
    /**
     * Constructor.
     * @param activity activity.
     */
    PhotoBitmapResponseListener(ScalePhotoActivity activity) {
        this.activity = activity;
    }
    
    
    @Override
    public final void onResponse(Request request, Bitmap response) {
        
        // Dismiss progress bar first
        activity.dismissProgress();

        // Assign bitmap and call callback
        activity.bitmap = response;
        // The bitmap field is assigned just before this call.
        activity.rotateAndScaleBitmap();
    }
}
