/*
 * Supplies the priced-list look for LessonAdapter's detail rows, where the price text view shows
 * either a status word or a number with a diamond icon. Live, today and upcoming lessons all show
 * the free label. Ended lessons show bought, free, or a price taken from the lesson or, failing
 * that, from the product given to setProduct. As in the base class, the TypedValue is shared, so
 * the attribute resolved last in a hook becomes the base's text colour.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.CourseProgress;
import com.landelia.fundqualification.model.Lesson;
import com.landelia.fundqualification.util.AppUtils;

public final class PurchaseLessonAdapter extends LessonAdapter {

    private CourseProgress product;

    public PurchaseLessonAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindLiveState(LessonViewHolder holder, TypedValue attr) {
        bindStatusText(holder, attr, R.string.free);
        // Resolved after bindStatusText so live rows get green title, time and number texts from
        // the base.
        this.context.getTheme().resolveAttribute(R.attr.textColorGreenTogetherLive, attr, true);
    }

    @Override
    protected void bindTodayState(LessonViewHolder holder, TypedValue attr) {
        bindStatusText(holder, attr, R.string.free);
    }

    @Override
    protected void bindUpcomingState(LessonViewHolder holder, TypedValue attr) {
        bindStatusText(holder, attr, R.string.free);
        this.context.getTheme().resolveAttribute(R.attr.textColorFontBlack, attr, true);
    }

    @Override
    protected void bindEndedState(LessonViewHolder holder, Lesson lesson, TypedValue attr, int position) {
        // Replaces the base's watch count, which uses getPlayUserCount, with getPlayTimes.
        holder.nameView.setText(this.context.getString(R.string.lesson_watch_number, lesson.getPlayTimes()));
        this.context.getTheme().resolveAttribute(R.attr.textColorFontBlack, attr, true);
        holder.numView.setTextColor(ContextCompat.getColor(this.context, attr.resourceId));
        holder.timeView.setTextColor(ContextCompat.getColor(this.context, attr.resourceId));
        holder.nameView.setTextColor(ContextCompat.getColor(this.context, attr.resourceId));
        if (lesson.isBought()) {
            bindStatusText(holder, attr, R.string.bought);
        } else if (lesson.isCanTry() || lesson.isRecommended()) {
            bindStatusText(holder, attr, R.string.free);
        } else {
            // A zero price means none is set, so a lesson at 0 falls back to the product price; a
            // product price of 30 shows as 30 with the diamond. If both are 0, the price view is
            // not touched. Reaching the product check requires setProduct to have been called.
            if (lesson.getPrice() != 0) {
                bindPrice(holder, attr, lesson.getPrice());
            } else if (this.product.getPrice() != 0) {
                bindPrice(holder, attr, this.product.getPrice());
            }
        }
    }

    private void bindPrice(LessonViewHolder holder, TypedValue attr, int price) {
        this.context.getTheme().resolveAttribute(R.attr.textColorFontLightOrange, attr, true);
        holder.priceView.setTextColor(ContextCompat.getColor(this.context, attr.resourceId));
        holder.priceView.setText(String.valueOf(price));
        this.context.getTheme().resolveAttribute(R.attr.iconDiamond, attr, true);
        holder.priceView.setCompoundDrawablesWithIntrinsicBounds(attr.resourceId, 0, 0, 0);
        // The gap between the diamond and the number is 5 dp converted to pixels.
        holder.priceView.setCompoundDrawablePadding(AppUtils.getInstance().dpToPx(5.0F));
    }

    private void bindStatusText(LessonViewHolder holder, TypedValue attr, @StringRes int text) {
        holder.priceView.setText(text);
        this.context.getTheme().resolveAttribute(R.attr.textColorFontDarkGray, attr, true);
        holder.priceView.setTextColor(ContextCompat.getColor(this.context, attr.resourceId));
        holder.priceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    public void setProduct(CourseProgress product) {
        this.product = product;
    }

}
