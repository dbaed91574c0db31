package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.widget.ExpandableListView;

import com.landelia.fundqualification.util.AppUtils;

/**
 * Expandable list view with fixed height, drawn by groups count.
 */
public final class FixedHeightExpandableListView extends ExpandableListView
{
    private int depth;

    /**
     * Constructor.
     *
     * @param adapter Adopter
     * @param context Context
     * @param depth Depth
     */
    public FixedHeightExpandableListView(ChapterExpandableAdapter adapter, Context context, int depth)
    {
        super(context);
        // The list reserves one row more than the given depth, e.g. depth 2 allows 3 rows of 50dp
        // = 150dp.
        this.depth = depth + 1;
    }

    /**
     * On measure.
     *
     * @param widthMeasureSpec Measure spec for width
     * @param heightMeasureSpec Measure spec for height
     */
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The parent's width spec is replaced, so the width never exceeds AppUtils' getScreenMin
        // value.
        int widthSpec = MeasureSpec.makeMeasureSpec(
                AppUtils.getInstance().getScreenMin(), MeasureSpec.AT_MOST);

        int topLevelItemHeight = AppUtils.getInstance().dpToPx(50.0F);

        // AT_MOST lets the list come out shorter but never taller than depth rows of top-level
        // height.
        int heightSpec = MeasureSpec.makeMeasureSpec(topLevelItemHeight * this.depth, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
    }
}
