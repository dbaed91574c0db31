/*
 * Shows a course image fetched through Volley, stretched to fill the view. The decode size is the
 * canvas size from the first onDraw, so loading before the first draw sends 0 by 0, which Volley
 * treats as no limit. A null bitmap leaves the current image in place.
 */
package com.landelia.fundqualification.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.landelia.fundqualification.util.RequestManager;

public class CourseImageView
  extends ImageView
  implements Response.Listener
{
  private int viewWidth;
  private int viewHeight;
  
  public CourseImageView(Context context)
  {
    super(context);
    setScaleType(ImageView.ScaleType.FIT_XY);
  }
  
  public CourseImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setScaleType(ImageView.ScaleType.FIT_XY);
  }
  
  public final void loadImage(String url)
  {
    // An empty URL, or the text "null" in any letter case, sends no request.
    if ((!TextUtils.isEmpty(url)) && (!url.equalsIgnoreCase("null")))
    {
      ImageRequest request = new ImageRequest(url, this, this.viewWidth, this.viewHeight, null, null);
      request.setShouldCache(true);
      request.setShouldUseCache(true);
      request.setRetryCount(10);
      RequestManager.getInstance().add(request);
    }
  }
  
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    // Captured once; later size changes are not picked up.
    if (this.viewWidth == 0)
    {
      this.viewWidth = canvas.getWidth();
      this.viewHeight = canvas.getHeight();
    }
  }
  
  public void onResponse(Request request, Object result)
  {
    Bitmap bitmap = (Bitmap)result;
    if (bitmap != null) {
      setImageBitmap(bitmap);
    }
  }
}
