package com.landelia.fundqualification.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.util.AppUtils;

/**
 * Lays the title out against an AppBarLayout; the scroll-dependent position is recalculated on
 * every dependency change.
 */
public class CustomTitleBehavior extends CoordinatorLayout.Behavior<View> {
    private final Context context;
    private int baseY;
    private int halfAppBarHeight;
    private int titleHeight;
    private int avatarSize;
    private int horizontalMargin;
    private int startInset;
    private int actionBarHeight;

    /**
     * Expanded height
     */
    private float expandedHeight;

    public CustomTitleBehavior(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.expandedHeight = AppUtils.getInstance().dpToPx(80F);
        AppUtils.getInstance().dpToPx(10F);
    }

    /**
     * Determines if this implementation's behavior depends on the layout of the provided
     * dependency view.
     *
     * @param parent     the CoordinatorLayout parent of the dependent view
     * @param child      the child view to check
     * @param dependency the proposed dependency to check
     */
    @Override
    public final boolean layoutDependsOn(final CoordinatorLayout parent,
                           final View child, final View dependency) {
        return dependency instanceof AppBarLayout;
    }

    /**
     * Respond to a change in a child's dependent view.
     *
     * @param parent     the CoordinatorLayout parent of the dependent view
     * @param child      the child view to check
     * @param dependency the proposed dependency to check
     */
    @Override
    public final boolean onDependentViewChanged(final CoordinatorLayout parent,
                           final View child, final View dependency) {
        LinearLayout titleView = ((LinearLayout) child);
        // Each measurement below is cached the first time it is non-zero. A value that is really 0
        // is measured again on the next call.
        if(baseY == 0) {
            baseY  = 1;
        }
        if(halfAppBarHeight == 0) {
            halfAppBarHeight = dependency.getHeight() / 2;
        }
        if(titleHeight == 0 ) {
            titleHeight = child.getHeight();
        }

        if(avatarSize == 0) {
            avatarSize = AppUtils.getInstance().dpToPx(50);
        }
        if(horizontalMargin == 0) {
            horizontalMargin = AppUtils.getInstance().dpToPx(15);
        }
        if(startInset == 0) {
            // Content inset plus half the 50dp avatar, in pixels.
            startInset = context.getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_content_inset_material) + avatarSize / 2;
        }

        if(actionBarHeight == 0) {
            TypedValue tv = new TypedValue();
            AppUtils.getInstance().getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, AppUtils.getInstance().getContext().getResources().getDisplayMetrics());
        }

        // 0 while the app bar rests at y = 0, 1 once it has moved up by one action bar height.
        // Example: actionBarHeight 168 and getY -84 give 0.5.
        float scrollRatio = - dependency.getY() / ((float)actionBarHeight);

        // Integer division happens before the float conversion, so a height of 61 gives 30.
        float scaledTitleHeight = child.getHeight() / 2;

        // move the title between its expanded and collapsed position by the scroll ratio
        float updatedY = (baseY - halfAppBarHeight) * (1 - scrollRatio) + scaledTitleHeight;

        float updatedX = (horizontalMargin - startInset) * (1 - scrollRatio) + child.getWidth() / 2;

        // Example at ratio 0, with half app bar 300 and title height 60: updatedY = (1 - 300) * 1
        // + 30 = -269, so y becomes 270.
        titleView.setY(baseY - updatedY);
        // At ratio 1 the inset term drops out, leaving x = width / 2 + horizontalMargin.
        titleView.setX(updatedX + horizontalMargin);

        return true;
    }
}
