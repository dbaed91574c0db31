/*
 * Binds a list of Lesson items into RecyclerView rows, showing standard lessons as chapter headers
 * and the rest as lesson rows. In detail mode a lesson row is classified against the server clock
 * as ended, live, later today or upcoming. The shared parts are bound here, and each state then
 * calls an abstract hook so subclasses can adjust buttons, labels and colours. A single TypedValue
 * is passed through these steps, and whatever attribute the hook leaves in it is what
 * bindTitleColor applies to the texts. Outside detail mode only the name, time range and label are
 * set.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.LessonListActivity;
import com.landelia.fundqualification.R;
import com.landelia.fundqualification.model.Lesson;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.ServerClock;

public abstract class LessonAdapter extends HeaderAdapter implements View.OnClickListener {

    private boolean detailMode;
    /**
     * Computed once when the adapter is built. todayEnd is the day start plus 86400, so both
     * bounds are in seconds, and they stay fixed even if the adapter outlives that day.
     */
    private long todayStart = ServerClock.getInstance().getDayStart(), todayEnd = ServerClock.getInstance().getDayStart() + 24 * 60 * 60;

    public LessonAdapter(Context context) {
        super(context);
    }

    /**
     * Read only during binding; changing it does not refresh rows already bound.
     */
    public final void setDetailMode(boolean detailMode) {
        this.detailMode = detailMode;
    }

    // view types are the ordinals of ViewType
    @Override
    public int getItemViewType(int position) {
        // Casts each item to Lesson, so every element of items must be one.
        if (((Lesson) items.get(position)).isStandard())
            return ViewType.TYPE_CHAPTER.ordinal();
        else
            return ViewType.TYPE_LESSON.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Lesson lesson = (Lesson) items.get(position);
        if (holder instanceof ChapterViewHolder)
            ((ChapterViewHolder) holder).titleView.setText(lesson.getName());
        else if (holder instanceof LessonViewHolder) {
            if (this.detailMode) {
                TypedValue attr = new TypedValue();
                this.context.getTheme().resolveAttribute(R.attr.bgColorLightGray, attr, true);
                ((LessonViewHolder) holder).itemView.setBackgroundResource(attr.resourceId);
                // Placeholder items hide the content area and show the empty view instead of being
                // classified by time.
                if (lesson.isEmptyView()) {
                    ((LessonViewHolder) holder).contentView.setVisibility(View.GONE);
                    ((LessonViewHolder) holder).emptyView.setVisibility(View.VISIBLE);
                    ((LessonViewHolder) holder).itemView.setTag(holder);
                } else {
                    ((LessonViewHolder) holder).contentView.setVisibility(View.VISIBLE);
                    ((LessonViewHolder) holder).emptyView.setVisibility(View.GONE);
                    ((LessonViewHolder) holder).itemView.setTag(holder);
                    LessonViewHolder vh = (LessonViewHolder) holder;
                    // Chooses which trailing area is visible by the concrete subclass; any other
                    // subclass leaves both as they were.
                    if (this instanceof DownloadableLessonAdapter) {
                        vh.downloadView.setVisibility(View.VISIBLE);
                        vh.priceView.setVisibility(View.GONE);
                    } else if (this instanceof PurchaseLessonAdapter) {
                        vh.downloadView.setVisibility(View.INVISIBLE);
                        vh.priceView.setVisibility(View.VISIBLE);
                    }
                    // Server time in milliseconds divided down to seconds, so it can be compared
                    // directly with lesson start and end times and with todayStart and todayEnd.
                    long currentTime = ServerClock.getInstance().now() / 1000;
                    // Branches are tested in order, so each later test only sees lessons not
                    // caught earlier. For example, with currentTime 1000, todayStart 0 and
                    // todayEnd 86400, a lesson from 2000 to 3000 lands in the today branch, and
                    // one from 90000 to 93600 lands in upcoming.
                    if (lesson.getEndTime() < currentTime) { // 已经结束
                        vh.stateView.setVisibility(View.VISIBLE);
                        ((LessonViewHolder) holder).numView.setText(lesson.getLabel());
                        ((LessonViewHolder) holder).timeView.setText(this.context.getString(R.string.lesson_already_end, lesson.getName()));
                        ((LessonViewHolder) holder).nameView.setText(this.context.getString(R.string.lesson_watch_number, lesson.getPlayUserCount()));

                        if (lesson.isFinished()) {
                            this.context.getTheme().resolveAttribute(R.attr.textColorGreenTogetherLive, attr, true);
                            vh.stateView.setText(R.string.finished);
                        } else {
                            this.context.getTheme().resolveAttribute(R.attr.textColorFontLightOrange, attr, true);
                            vh.stateView.setText(R.string.no_practice);
                        }
                        // attr still holds the green or orange chosen above; subclasses receive it
                        // and resolve their own colours.
                        vh.stateView.setTextColor(ContextCompat.getColor(this.context, attr.resourceId));

                        bindEndedState(vh, lesson, attr, position);
                        return;
                    } else if (lesson.getStartTime() < currentTime && lesson.getEndTime() > currentTime) { //直播
                        vh.stateView.setVisibility(View.GONE);
                        bindLiveState(vh, attr);
                        bindTimeText(vh, R.string.lesson_live_now, lesson);
                        bindTitleColor(vh, attr, lesson);
                        return;
                    } else if (lesson.getEndTime() < todayEnd && lesson.getStartTime() > todayStart) { //今天
                        vh.stateView.setVisibility(View.GONE);
                        bindTodayState(vh, attr);
                        // Resolved after the hook so today rows always get black texts, whatever
                        // the hook left in attr.
                        this.context.getTheme().resolveAttribute(R.attr.textColorFontBlack, attr, true);
                        bindTimeText(vh, R.string.lesson_live_today, lesson);
                        bindTitleColor(vh, attr, lesson);
                        return;
                    } else if (lesson.getStartTime() > currentTime) {
                        vh.stateView.setVisibility(View.GONE);
                        // Upcoming rows show the full date and time for the start, unlike live and
                        // today rows, which format only times.
                        vh.timeView.setText(this.context.getString(R.string.lesson_time, AppUtils.getInstance().formatDateTime(lesson.getStartTime()), AppUtils.getInstance().formatTime(lesson.getEndTime())));
                        bindUpcomingState(vh, attr);
                        bindTitleColor(vh, attr, lesson);
                        return;
                    }
                }
            } else {
                ((LessonViewHolder) holder).nameView.setText(lesson.getName());
                ((LessonViewHolder) holder).timeView.setText(this.context.getString(R.string.lesson_time, AppUtils.getInstance().formatDateTime(lesson.getStartTime()), AppUtils.getInstance().formatTime(lesson.getEndTime())));
                ((LessonViewHolder) holder).itemView.setTag(holder);
                ((LessonViewHolder) holder).numView.setText(lesson.getLabel());
            }

        }
    }

    /**
     * Applies the colour currently in attr to all three texts and resets the number and name,
     * overwriting anything the hook wrote to them.
     */
    private void bindTitleColor(LessonViewHolder holder, TypedValue attr, Lesson lesson) {
        holder.timeView.setTextColor(ContextCompat.getColor(this.context, attr.resourceId));
        holder.nameView.setTextColor(ContextCompat.getColor(this.context, attr.resourceId));
        holder.numView.setTextColor(ContextCompat.getColor(this.context, attr.resourceId));
        holder.numView.setText(lesson.getLabel());
        holder.nameView.setText(lesson.getName());
    }

    /**
     * format must take two arguments: the formatted start and end times.
     */
    private void bindTimeText(LessonViewHolder holder, @StringRes int format, Lesson lesson) {
        holder.timeView.setText(this.context.getString(format, AppUtils.getInstance().formatTime(lesson.getStartTime()), AppUtils.getInstance().formatTime(lesson.getEndTime())));
    }

    protected abstract void bindLiveState(LessonViewHolder holder, TypedValue attr);

    protected abstract void bindTodayState(LessonViewHolder holder, TypedValue attr);

    protected abstract void bindUpcomingState(LessonViewHolder holder, TypedValue attr);

    protected abstract void bindEndedState(LessonViewHolder holder, Lesson lesson, TypedValue attr, int position);

    @Override
    public void onClick(View v) {
        MobclickAgent.onEvent(context, "DownloadVideoButton");
        // Expects the clicked view's tag to be an Integer adapter position and the context to be a
        // LessonListActivity, which receives the lesson id and position; the analytics event is
        // logged first.
        int position = (Integer) v.getTag();
        Lesson lesson = (Lesson) getItemAt(position);
        ((LessonListActivity) context).requestClassroom(lesson.getId(), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the chapter ordinal gets a lesson row, whose holder takes this
        // adapter to wire up the click listener.
        return viewType == ViewType.TYPE_CHAPTER.ordinal() ?
                new ChapterViewHolder(LayoutInflater.from(this.context)
                        .inflate(R.layout.item_mission_detail_chapter, parent, false))
                : new LessonViewHolder(this, LayoutInflater.from(this.context)
                .inflate(R.layout.item_lesson_list, parent, false));
    }
}
