/*
 * Shows the description page of one course, which it takes from the host activity rather than from
 * arguments. If the course has a profile URL, the page is a WebView showing that image at full
 * width. Otherwise a native layout is filled with the description, study cycle, content and one
 * row per teacher. Under TogetherLessonActivity the page also gets the theme's light grey
 * background.
 */
package com.landelia.fundqualification.lesson;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landelia.fundqualification.CourseDetailsActivity;
import com.landelia.fundqualification.R;
import com.landelia.fundqualification.TogetherLessonActivity;
import com.landelia.fundqualification.model.BaseCourse;
import com.landelia.fundqualification.model.Profile;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.view.RoundImageView;

import java.util.List;

@SuppressWarnings("deprecation")
public final class CourseDetailFragment extends BaseFragment {
    /**
     * Course being shown, set in onCreateView from the host activity before any view is filled.
     */
    private BaseCourse course;

    public static CourseDetailFragment newInstance() {
        return new CourseDetailFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_course_detail, container, false);

        // The host must be one of these two activities, since course is dereferenced
        // unconditionally below.
        if (getActivity() instanceof CourseDetailsActivity) {
            course = ((CourseDetailsActivity) getActivity()).getCourse();
        } else if (getActivity() instanceof TogetherLessonActivity) {

            // With resolveRefs true, resolveAttribute follows the theme attribute to a color
            // resource, and ContextCompat.getColor turns that resource id into a color value.
            TypedValue grey = new TypedValue();
            getActivity().getTheme().resolveAttribute(R.attr.bgColorLightGray, grey, true);
            view.setBackgroundColor(ContextCompat.getColor(getActivity(), grey.resourceId));

            course = ((TogetherLessonActivity) getActivity()).getCurrentCourse();
        }

        if (!TextUtils.isEmpty(course.getProfileUrl())) {
            // show the profile image in the web view
            WebView webView = (WebView) view.findViewById(R.id.wv_lesson_detail);

            // JavaScript is turned on for the generated page, and CourseDetailWebViewClient keeps
            // the default load and error handling.
            webView.getSettings().setJavaScriptEnabled(true);

            // A transparent WebView lets the fragment background, grey under
            // TogetherLessonActivity, show around the image.
            webView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            webView.setWebViewClient(new CourseDetailWebViewClient(this));

            // The URL is HTML-escaped so a quote in it cannot close the src attribute. For
            // example, a " in the URL becomes &quot;.
            String data = "<html><head></head><body><img width=100% src=\""
                    + TextUtils.htmlEncode(course.getProfileUrl())
                    + "\"></body></html>";

            // The page is passed inline as utf-8 text/html, and the image's width of 100% scales
            // it to the WebView width.
            webView.loadData(data, "text/html", "utf-8");

        } else {
            // hide html page and show native view
            view.findViewById(R.id.wv_lesson_detail).setVisibility(View.GONE);

            LinearLayout detailLayout =
                    (LinearLayout) view.findViewById(R.id.layout_lesson_detail);

            // Only one of the two views is shown per course. The text fields below use optString,
            // so a missing desc or content key shows an empty string.
            detailLayout.setVisibility(View.VISIBLE);

            ((TextView)
                    view.findViewById(R.id.course_detail_desc))
                    .setText(course.getCourseData().optString("desc"));

            ((TextView) view.findViewById(R.id.course_cycle))
                    .setText(
                            getString(
                                    R.string.course_cycle_hours,
                                    AppUtils.getInstance().formatDate(course.getStartTime()),
                                    AppUtils.getInstance().formatDate(course.getEndTime()),
                                    course.getHours()));

            ((TextView)
                    view.findViewById(R.id.course_content))
                    .setText(course.getCourseData().optString("content"));

            // Teacher rows are appended only for a non-empty list, and they go after the text
            // views already in detailLayout.
            if (course.getTeachers() != null && course.getTeachers().size() > 0) {

                // One LayoutParams instance with a 20dp top margin is shared by every teacher row,
                // which spaces the rows 20dp apart.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                params.setMargins(0, AppUtils.getInstance().dpToPx(20f), 0, 0);

                LayoutInflater inflater2 = LayoutInflater.from(getActivity());

                for (Profile profile : (List<Profile>) course.getTeachers()) {
                    // Inflating with a null parent drops the item's own root layout params, so the
                    // shared params passed to addView set its width and margin.
                    RelativeLayout item = (RelativeLayout) inflater2.inflate(
                            R.layout.item_teacher_info, null);

                    ((RoundImageView) item.findViewById(R.id.teacher_photo))
                            .setImageUrl(profile.getPhotoUrl());

                    ((TextView) item.findViewById(R.id.teacher_name)).setText(profile.getName());
                    ((TextView) item.findViewById(R.id.teacher_desc)).setText(profile.getDesc());

                    detailLayout.addView(item, params);
                }
            }
        }

        return view;
    }
}
