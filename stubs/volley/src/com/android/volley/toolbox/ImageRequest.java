// Stand-in for the patched Volley that the app was written against: fetches an image and decodes
// it to a Bitmap that fits maxWidth x maxHeight (0 = no limit on that side), keeping its aspect.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

public class ImageRequest extends Request<Bitmap> {

    private final Response.Listener<Bitmap> listener;
    private final int maxWidth;
    private final int maxHeight;
    private final Bitmap.Config decodeConfig;

    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
            Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.decodeConfig = decodeConfig;
    }

    @Override
    public Priority getPriority() {
        return Priority.LOW;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        // Unlike Volley's ImageRequest, decoding here holds no shared lock that keeps images
        // decoding one at a time, and an OutOfMemoryError is not caught and turned into a
        // ParseError but escapes the call.
        byte[] data = response.data;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (decodeConfig != null) {
            options.inPreferredConfig = decodeConfig;
        }
        int width = 0;
        int height = 0;
        if (maxWidth > 0 || maxHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int actualWidth = options.outWidth;
            int actualHeight = options.outHeight;
            if (actualWidth > 0 && actualHeight > 0) {
                double scale = Math.min(maxWidth > 0 ? (double) maxWidth / actualWidth : Double.MAX_VALUE,
                        maxHeight > 0 ? (double) maxHeight / actualHeight : Double.MAX_VALUE);
                if (scale < 1) {
                    width = Math.max(1, (int) (actualWidth * scale));
                    height = Math.max(1, (int) (actualHeight * scale));
                    int sampleSize = 1;
                    while (actualWidth / (sampleSize * 2) >= width && actualHeight / (sampleSize * 2) >= height) {
                        sampleSize *= 2;
                    }
                    options.inSampleSize = sampleSize;
                }
            }
            options.inJustDecodeBounds = false;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return Response.error(new ParseError(response));
        }
        if (width > 0 && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Bitmap response) {
        if (listener != null) {
            listener.onResponse(this, response);
        }
    }
}
