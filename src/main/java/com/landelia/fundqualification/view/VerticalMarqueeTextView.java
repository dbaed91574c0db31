package com.landelia.fundqualification.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * TextView that shows a list of lines one at a time, each sliding in from below every few
 * seconds. A single line stays still. stopMarquee ends the cycle.
 */
public class VerticalMarqueeTextView extends TextView {
    private static final long INTERVAL = 3000L;
    private static final long SLIDE_DURATION = 500L;

    private List<String> textList = new ArrayList<String>();
    private int index;
    private final Runnable nextLine = new Runnable() {
        @Override
        public void run() {
            showNext();
        }
    };

    public VerticalMarqueeTextView(Context context) {
        super(context);
    }

    public VerticalMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the first line at once and, with two or more lines, starts cycling through them.
     */
    public void setTextList(List<String> list) {
        stopMarquee();
        textList = list != null ? list : new ArrayList<String>();
        index = 0;
        if (textList.isEmpty()) {
            return;
        }
        setText(textList.get(0));
        if (textList.size() > 1) {
            postDelayed(nextLine, INTERVAL);
        }
    }

    private void showNext() {
        if (textList.size() < 2) {
            return;
        }
        index = (index + 1) % textList.size();
        setText(textList.get(index));
        TranslateAnimation slideIn = new TranslateAnimation(0, 0, getHeight(), 0);
        slideIn.setDuration(SLIDE_DURATION);
        startAnimation(slideIn);
        postDelayed(nextLine, INTERVAL);
    }

    public void stopMarquee() {
        removeCallbacks(nextLine);
        clearAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopMarquee();
        super.onDetachedFromWindow();
    }
}
