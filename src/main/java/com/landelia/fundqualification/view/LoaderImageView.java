/*
 * An ImageView that loads a picture by URL through the shared RequestManager queue and, by
 * default, shows it clipped to a rounded rectangle. loadUrl cancels any pending request and
 * enqueues a new one, or shows the default image for an empty URL. The decoded bitmap arrives in
 * onResponse, which passes it to showBitmap; showBitmap rounds it with roundBitmap unless rounding
 * is disabled, then displays it. A view registered with setPlaceholder is asked to lay out again
 * once, after the first bitmap shown.
 */
package com.landelia.fundqualification.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.landelia.fundqualification.R;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;

public class LoaderImageView extends ImageView implements Response.Listener
{
    private Paint paint;
    private int defaultImageRes; // 默认图片的资源ID
    private float cornerRadius; // 圆角矩形的圆角值
    private int backgroundColor; // 圆角矩形的底色
    private String currentUrl; // 当前图片的URL
    private RectF roundRect;
    /**
     * SRC_IN keeps source pixels only where the destination already has alpha, which lets the
     * rounded shape act as a mask.
     */
    private PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private Bitmap bitmap = null; // 当前显示的图片
    private ImageRequest imageRequest; // 当前加载的ImageRequest
    private View layoutTarget;
    private boolean roundEnabled = true;

    public LoaderImageView(Context ctx)
    {
        super(ctx);
        init();
    }

    public LoaderImageView(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        init();
    }

    public LoaderImageView(Context ctx, AttributeSet attrs, int defStyle)
    {
        super(ctx, attrs, defStyle);
        init();
    }

    /**
     * The target size is chosen in order: fixed layout-param size, then the laid-out size, then
     * the bitmap's own size. MATCH_PARENT and WRAP_CONTENT are negative, so they fall through. For
     * example, params of 200x100 produce a 200x100 result whatever the source's aspect ratio. A
     * null input returns null.
     */
    private Bitmap roundBitmap(Bitmap bitmap)
    {
        if (bitmap != null)
        {
            int width = getLayoutParams().width;
            int height = getLayoutParams().height;
            if (width <= 0 || height <= 0)
            {
                width = getWidth();
                height = getHeight();
                if (width <= 0 || height <= 0)
                {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                }
            }

            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Bitmap scaleBitmap;
            // The rectangle is built once and reused, resized to the current target on each call.
            if (this.roundRect == null)
            {
                this.roundRect = new RectF();
            }
            this.roundRect.set(0.0F, 0.0F, width, height);
            try
            {
                scaleBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                // The rounded shape is drawn first in the background color, and the bitmap drawn
                // next in SRC_IN mode lands only inside it, which leaves the corners transparent.
                canvas.drawRoundRect(this.roundRect, this.cornerRadius, this.cornerRadius, paint);
                paint.setXfermode(srcInMode);
                canvas.drawBitmap(scaleBitmap, 0.0F, 0.0F, paint);
                // The paint is shared between calls, and the next round rect must be drawn in
                // normal mode.
                paint.setXfermode(null);
                scaleBitmap.recycle();
            }
            catch (Exception e)
            {
                // On any exception the canvas result is still returned, blank or partly drawn.
                e.printStackTrace();
            }

            return result;
        }

        return null;
    }

    private void init()
    {
        currentUrl = "";
        // A transparent color resource is non-zero, so the check below passes and the view starts
        // empty but with a drawable set.
        defaultImageRes = android.R.color.transparent;
        backgroundColor = ContextCompat.getColor(getContext(), R.color.rank_image_gray);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        cornerRadius = AppUtils.getInstance().dpToPx(5.0F);
        if (defaultImageRes != 0)
        {
            setImageResource(defaultImageRes);
        }
    }

    /**
     * The value is only used by later calls to loadUrl with an empty URL; the current image is
     * left unchanged.
     */
    public final void setDefaultImage(int resId)
    {
        defaultImageRes = resId;
    }

    /**
     * A null bitmap is ignored and leaves the current image and the placeholder in place.
     */
    public final void showBitmap(Bitmap bitmap)
    {
        if (bitmap != null)
        {
            if (roundEnabled)
            {
                this.bitmap = roundBitmap(bitmap);
            }
            else
            {
                this.bitmap = bitmap;
            }

            setImageBitmap(this.bitmap);
            if (layoutTarget != null)
            {
                layoutTarget.requestLayout();
                // The placeholder is cleared after one use, so only the first bitmap shown
                // triggers its relayout.
                layoutTarget = null;
            }
        }
    }

    public final void setPlaceholder(View view)
    {
        layoutTarget = view;
    }

    public final void loadUrl(String url)
    {
        // A repeat of the current non-empty URL does nothing, whether or not its request has
        // finished. A null or empty URL cancels any request, clears the bitmap and shows the
        // default image.
        if (currentUrl.equals(url) || TextUtils.isEmpty(url))
        {
            if (TextUtils.isEmpty(url))
            {
                if (imageRequest != null)
                {
                    imageRequest.cancel();
                }
                bitmap = null;
                setImageResource(defaultImageRes);
            }
        }
        else
        {
            // 移除之前请求的ImageRequest
            if (imageRequest != null)
            {
                imageRequest.cancel();
            }

            // The view's current width and 0 are passed as the size limits, so a view not yet laid
            // out passes 0 for both.
            imageRequest = new ImageRequest(url, this, getWidth(), 0, null, null);
            imageRequest.setShouldCache(true);
            imageRequest.setShouldUseCache(true);
            RequestManager.getInstance().add(imageRequest);
        }

        // Null is stored as "", so the equals check above never sees null.
        currentUrl = url == null ? "" : url;
    }

    /**
     * Rounding is turned off whatever the argument is; nothing in this class turns it back on.
     */
    public final void disableRounding(boolean b)
    {
        roundEnabled = false;
    }

    public final boolean hasBitmap()
    {
        // False until a bitmap has been shown, and false again after loadUrl with an empty URL.
        return bitmap != null;
    }

    @Override
    public void onResponse(Request request, Object obj)
    {
        showBitmap((Bitmap) obj);
    }
}
