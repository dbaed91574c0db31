/*
 * A ViewPager whose touch handlers catch any exception thrown by the base class, print it and
 * report the event as not handled, instead of letting it propagate.
 */
package com.landelia.fundqualification.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class QViewPager extends ViewPager
{
    public QViewPager(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
    }
    
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        try
        {
            return super.onInterceptTouchEvent(ev);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Returning false means no interception, so child views keep receiving the gesture.
        return false;
    }
    
    public boolean onTouchEvent(MotionEvent ev)
    {
        try
        {
            return super.onTouchEvent(ev);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // False tells the parent that this view did not consume the event.
        return false;
    }
}
