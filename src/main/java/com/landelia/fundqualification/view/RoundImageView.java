/*
 * Draws the image as a circle: onDraw builds a BitmapShader from the current bitmap, scaled and
 * centred so it covers the circle, and then strokes a ring on top. Images come either from
 * setBitmap directly or through the Volley request made in setImageUrl, whose answer reaches
 * setBitmap through onResponse.
 */
package com.landelia.fundqualification.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.landelia.fundqualification.util.RequestManager;

/**
 * ImageView that shows its bitmap clipped to a circle, with a border ring. setImageUrl loads the
 * image through Volley, using a cached entry under the URL when there is one.
 */
public class RoundImageView extends ImageView implements Response.Listener {
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private float borderWidth;
    /**
     * The last request made. A new URL cancels it first, so a late image for an older URL is not
     * shown.
     */
    private ImageRequest imageRequest;

    public RoundImageView(Context context) {
        super(context);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The ring is 2 dp wide in pixels. At density 3 that is 6 px.
        borderWidth = 2 * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(0xFFFFFFFF);
    }

    public final void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /**
     * A null bitmap is ignored, so the current image stays.
     */
    public final void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
    }

    public final void setPhotoBitmap(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    public final void setImageUrl(String url) {
        if (imageRequest != null) {
            imageRequest.cancel();
        }
        // An empty URL, or the text "null", still cancels the earlier request but keeps the image
        // already shown.
        if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
            return;
        }
        imageRequest = new ImageRequest(url, this, 0, 0, null, null);
        imageRequest.setShouldCache(true);
        imageRequest.setShouldUseCache(true);
        RequestManager.getInstance().enqueue(imageRequest);
    }

    @Override
    public void onResponse(Request request, Object result) {
        setBitmap((Bitmap) result);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        // Non-bitmap drawables, and a view not yet laid out, are drawn by ImageView as usual.
        if (bitmap == null || width == 0 || height == 0) {
            super.onDraw(canvas);
            return;
        }
        float cx = width / 2f;
        float cy = height / 2f;
        float radius = Math.min(width, height) / 2f;
        // Centre-crop the bitmap onto the circle.
        float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, bitmapPaint);
        if (borderWidth > 0) {
            // The stroke is centred on its path, so pulling the radius in by half the width keeps
            // the whole ring inside the circle.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
