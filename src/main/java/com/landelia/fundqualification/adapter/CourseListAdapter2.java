/*
 * Shows courses in a RecyclerView with an optional header row and narrows them by area, test type
 * and stage. setCourses stores the full list; filter rebuilds a separate filtered list from it and
 * hands that to setItems, so the full list stays untouched between filter calls. Binding turns
 * each Course into a title, lesson kind and hours, a date range, seat or learner text, a cover
 * image and a price label whose colour and icon come from the current theme.
 */
package com.landelia.fundqualification.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.landelia.fundqualification.R;
import com.landelia.fundqualification.storage.CourseCache;
import com.landelia.fundqualification.model.Course;
import com.landelia.fundqualification.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 课程列表适配器
 */
public final class CourseListAdapter2 extends HeaderAdapter {

    /**
     * Full, unfiltered course list; filter does nothing until setCourses has set it.
     */
    private List courses;
    /**
     * Reused result list, cleared at the start of each full filter pass.
     */
    private List filteredCourses = new ArrayList();
    /**
     * Localised label for the "all" choice; a selection equal to it skips that criterion.
     */
    private String allLabel;

    public CourseListAdapter2(Context context) {
        super(context);
        this.allLabel = context.getString(R.string.all);
    }

    /**
     * Filtering runs in three passes on the same list: the area pass builds it, then the test type
     * and stage passes only remove entries. Example: area all, type T and stage S keep a course
     * whose test types contain T and whose segments contain S or the common label.
     */
    public final void filter(String selectAera, String selectTestType, String selectStage) {
        if (this.courses != null) {
            // If any selection is missing, the items already shown are passed back to setItems
            // unchanged instead of being filtered.
            if (selectAera == null || selectTestType == null || selectStage == null) {
                setItems(this.items);
                return;
            }
            Iterator iter;
            this.filteredCourses.clear();
            if (selectAera.equals(this.allLabel)) {
                this.filteredCourses.addAll(this.courses);
            } else {
                // A course matches an area when its provinces list the nationwide label or the
                // chosen area itself.
                for (Course course : (List<Course>)this.courses) {
                    String[] whiteAreas = course.getProvinces();
                    if (Arrays.asList(whiteAreas).contains(this.context.getString(R.string.nationwide))
                            || Arrays.asList(whiteAreas).contains(selectAera)) {
                        this.filteredCourses.add(course);
                    }
                }
            }
            if (!selectTestType.equals(this.allLabel)) {
                // Removal goes through the iterator so the list can shrink while it is walked
                // without a ConcurrentModificationException.
                iter = this.filteredCourses.iterator();
                while (iter.hasNext()) {
                    Course course = (Course) iter.next();
                    String[] whiteTypes = course.getTestTypes();
                    boolean isEmpty = Arrays.asList(whiteTypes).contains(selectTestType) ? false : true;
                    if (isEmpty) {
                        iter.remove();
                    }
                }
            }
            if (!selectStage.equals(this.allLabel)) {
                iter = this.filteredCourses.iterator();
                while (iter.hasNext()) {
                    Course course = (Course) iter.next();
                    String[] whiteStages = course.getSegments();
                    // Here the flag is true when the course matches, so a course marked with the
                    // common segment passes any chosen stage.
                    boolean isEmpty = Arrays.asList(whiteStages).contains(this.context.getString(R.string.common)) || Arrays.asList(whiteStages).contains(selectStage);
                    if (!isEmpty) {
                        iter.remove();
                    }
                }
            }
            setItems(this.filteredCourses);
        }
    }

    /**
     * Only stores the list; call filter afterwards to change what is shown.
     */
    public final void setCourses(List courses2) {
        this.courses = courses2;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // View type 2 is the header row, backed by the adapter's headerView; every other type
        // inflates a course row.
        switch (viewType) {
            case 2:
                viewHolder = new HeaderViewHolder(this, this.headerView);
                break;
            default:
                viewHolder = new CourseViewHolder2(this, LayoutInflater.from(this.context).inflate(R.layout.item_course_lesson_list, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Header rows carry no course, so only course rows are bound; toDataPosition turns the
        // adapter position into an index into items. An is_live value above 0 labels the row as a
        // live course, anything else as recorded.
        if (getItemViewType(position) != 2) {
            TypedValue typedValue = new TypedValue();
            Course course = (Course) this.items.get(toDataPosition(position));
            ((CourseViewHolder2)viewHolder).title.setText(course.getName());
            ((CourseViewHolder2)viewHolder).liveCount.setText(this.context.getString(R.string.course_live_hours, course.getCourseData().optInt("is_live") > 0 ? "直播课" : "录播课", course.getHours()));
            ((CourseViewHolder2)viewHolder).time.setText(AppUtils.getInstance().formatDate(course.getStartTime()) + "~" + AppUtils.getInstance().formatMonthDay(course.getEndTime()));
            // With a seat limit, the remaining count is seat number minus buy count: 30 seats and
            // 28 bought shows 2, while 30 or more bought shows the full text. Without a limit, the
            // learner count text is shown.
            if (course.hasSeatNumber()) {
                if (course.getSeatNumber() - course.getBuyCount() > 0) {
                    ((CourseViewHolder2)viewHolder).seat.setText(this.context.getString(R.string.seat_number, course.getSeatNumber() - course.getBuyCount()));
                } else {
                    ((CourseViewHolder2)viewHolder).seat.setText(this.context.getString(R.string.people_enough));
                }
            } else {
                ((CourseViewHolder2)viewHolder).seat.setText(this.context.getString(R.string.learner_statistics, course.getBuyCountText()));
            }
            ((CourseViewHolder2)viewHolder).image.disableRounding(false);
            // The default image is set only when the view holds no bitmap yet, so a recycled row
            // that already has one is not reset before loadUrl.
            if (!((CourseViewHolder2)viewHolder).image.hasBitmap()) {
                ((CourseViewHolder2)viewHolder).image.setDefaultImage(R.drawable.bg_course_default_image);
            }
            ((CourseViewHolder2)viewHolder).image.loadUrl(course.getBgUrl());
            // Owned courses take precedence over price: a course found in CourseCache shows the
            // bought label in green with the bought icon, whatever its price.
            if (CourseCache.hasCourse(course.getId())) {
                this.context.getTheme().resolveAttribute(R.attr.iconBuyed, typedValue, true);
                ((CourseViewHolder2)viewHolder).price.setCompoundDrawablesWithIntrinsicBounds(typedValue.resourceId, 0, 0, 0);
                this.context.getTheme().resolveAttribute(R.attr.textColorFontGreen, typedValue, true);
                ((CourseViewHolder2)viewHolder).price.setTextColor(ContextCompat.getColor(this.context, typedValue.resourceId));
                ((CourseViewHolder2)viewHolder).price.setText(R.string.bought);
            } else if (course.getCurrentPrice() > 0) {
                // The non-bought branches clear the left drawable, since a recycled row may still
                // carry the bought icon.
                this.context.getTheme().resolveAttribute(R.attr.textColorFontLightOrange, typedValue, true);
                ((CourseViewHolder2)viewHolder).price.setTextColor(ContextCompat.getColor(this.context, typedValue.resourceId));
                ((CourseViewHolder2)viewHolder).price.setText(this.context.getString(R.string.rmb_price, Double.toString(course.getPriceAmount())));
                ((CourseViewHolder2)viewHolder).price.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                // A current price of zero or below is shown as free.
                this.context.getTheme().resolveAttribute(R.attr.textColorFontLightOrange, typedValue, true);
                ((CourseViewHolder2)viewHolder).price.setTextColor(ContextCompat.getColor(this.context, typedValue.resourceId));
                ((CourseViewHolder2)viewHolder).price.setText(R.string.free);
                ((CourseViewHolder2)viewHolder).price.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            ((CourseViewHolder2)viewHolder).itemView.setTag(viewHolder);
        }
    }
}
