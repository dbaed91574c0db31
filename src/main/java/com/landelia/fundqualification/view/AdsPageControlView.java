/*
 * A horizontal row of small dot views used as a page indicator. setPageCount adds or removes dots
 * and resets the highlight. setCurrentPage turns the previous dot gray and the chosen one green,
 * and currentIndex records which dot is green between calls.
 */
package com.landelia.fundqualification.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.util.AppUtils;

public class AdsPageControlView
  extends LinearLayout
{
  private LinearLayout.LayoutParams dotParams;
  private int currentIndex = 0;
  private int pageCount = 0;
  
  public AdsPageControlView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // Each 6 dp dot gets 8 dp of margin on both sides, so neighbours sit 16 dp apart.
    int dotSize = AppUtils.getInstance().dpToPx(6.0F);
    int margin = AppUtils.getInstance().dpToPx(8.0F);
    this.dotParams = new LinearLayout.LayoutParams(dotSize, dotSize);
    this.dotParams.setMargins(margin, 0, margin, 0);
  }
  
  public final void setPageCount(int count)
  {
    if (count >= 0)
    {
      if (count > this.pageCount)
      {
        for (int i = this.pageCount; i < count; i++)
        {
          View dot = new View(getContext());
          dot.setBackgroundResource(R.drawable.shape_round_gray);
          addView(dot, this.dotParams);
        }
        this.pageCount = count;
        setCurrentPage(0);
      }
      else if (count < this.pageCount)
      {
        // The old highlight is cleared before removing, since removals from the front shift every
        // index. The first remaining dot is then made green.
        getChildAt(this.currentIndex).setBackgroundResource(R.drawable.shape_round_gray);
        for (int i = count; i < this.pageCount; i++) {
          removeViewAt(0);
        }
        this.currentIndex = 0;
        if (count > 0) {
          getChildAt(this.currentIndex).setBackgroundResource(R.drawable.shape_round_green);
        }
        this.pageCount = count;
      }
    }
  }
  
  public final void setCurrentPage(int page)
  {
    // Page 0 is replaced by 1073741823 before the modulo: with 3 pages that gives 0, but with 4
    // pages it gives 3. A negative page gives a negative index and is skipped. With pageCount 0
    // the modulo throws ArithmeticException, outside the try.
    int index = (page == 0 ? 1073741823 : page) % this.pageCount;
    if ((index < this.pageCount) && (index >= 0)) {
      try
      {
        getChildAt(this.currentIndex).setBackgroundResource(R.drawable.shape_round_gray);
        getChildAt(index).setBackgroundResource(R.drawable.shape_round_green);
        this.currentIndex = index;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
