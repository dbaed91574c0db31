/*
 * Ad banner that starts with the theme's default ad icon, loads the banner image named in an ad's
 * JSON through Volley and passes clicks to a callback. bindAd stores the link and id and queues
 * the image request. onResponse swaps in the bitmap, stretched to fill the view. The decode size
 * comes from the canvas on the first onDraw, so binding before the first draw sends 0 by 0, which
 * Volley reads as no size limit.
 */
package com.landelia.fundqualification.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.landelia.fundqualification.R;
import com.landelia.fundqualification.util.RequestManager;

import org.json.JSONObject;

public class AdImageView
  extends ImageView
  implements View.OnClickListener, Response.Listener
{
  /**
   * Must be set before any click on an ad with a usable link, since onClick calls it without a
   * null check.
   */
  private AdClickCallback listener;
  private int viewWidth;
  private int viewHeight;
  private int imageId;
  private String link;
  
  public AdImageView(Context context)
  {
    super(context);
    init(context);
  }
  
  public AdImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }
  
  public AdImageView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init(context);
  }
  
  private void init(Context context)
  {
    setClickable(true);
    setOnClickListener(this);
    setScaleType(ScaleType.CENTER);
    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    TypedValue value = new TypedValue();
    context.getTheme().resolveAttribute(R.attr.iconAdDefault, value, true);
    setImageResource(value.resourceId);
  }
  
  public final String getLink()
  {
    return this.link;
  }
  
  public final void setListener(AdClickCallback callback)
  {
    this.listener = callback;
  }
  
  /**
   * A null ad changes nothing. Missing fields read as empty strings and id 0. A URL that is empty,
   * or the text "null" in any letter case, queues no request and leaves the current image.
   */
  public final void bindAd(JSONObject ad)
  {
    if (ad != null)
    {
      this.link = ad.optString("link");
      String imageUrl = ad.optString("bg_url");
      this.imageId = ad.optInt("id");
      if ((!TextUtils.isEmpty(imageUrl)) && (!imageUrl.equalsIgnoreCase("null")))
      {
        ImageRequest request = new ImageRequest(imageUrl, this, this.viewWidth, this.viewHeight, null, null);
        request.setShouldCache(true);
        request.setShouldUseCache(true);
        request.setRetryCount(10);
        RequestManager.getInstance().add(request);
      }
    }
  }
  
  public final int getImageId()
  {
    return this.imageId;
  }
  
  public void onClick(View view)
  {
    // Clicks are ignored when the link is empty or exactly "null"; this comparison is
    // case-sensitive.
    if ((!TextUtils.isEmpty(this.link)) && (!this.link.equals("null"))) {
      this.listener.onAdClick((AdImageView)view);
    }
  }
  
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    if (this.viewWidth == 0)
    {
      this.viewWidth = canvas.getWidth();
      this.viewHeight = canvas.getHeight();
    }
  }
  
  public void onResponse(Request request, Object result)
  {
    Bitmap bitmap = (Bitmap)result;
    // Stretching is switched on even when the bitmap is null.
    setScaleType(ImageView.ScaleType.FIT_XY);
    if (bitmap != null) {
      setImageBitmap(bitmap);
    }
  }
}
