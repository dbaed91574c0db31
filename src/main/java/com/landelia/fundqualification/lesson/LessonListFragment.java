/*
 * Lists the lessons of the course held by the host CourseDetailsActivity. Standard lessons take
 * their name as their type name. AppUtils.assignRanks then combines them with the other lessons
 * into the items for DownloadableLessonAdapter. If any lesson is standard, the sticky-header
 * RecyclerView shows the list; otherwise the plain lesson_list does.
 */
package com.landelia.fundqualification.lesson;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landelia.fundqualification.CourseDetailsActivity;
import com.landelia.fundqualification.R;
import com.landelia.fundqualification.adapter.DownloadableLessonAdapter;
import com.landelia.fundqualification.model.Course;
import com.landelia.fundqualification.model.Lesson;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.view.BaseRecyclerView;
import com.landelia.fundqualification.view.LessonStickyHeaderRecyclerView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public final class LessonListFragment extends BaseFragment {

    private DownloadableLessonAdapter adapter;
    /**
     * Set when at least one lesson is standard and never reset, so it stays true for later views
     * of this fragment instance.
     */
    private boolean hasFolder;

    public static LessonListFragment newInstance() {
        return new LessonListFragment();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_lesson_list, container, false);

        adapter = new DownloadableLessonAdapter(getActivity());

        // The host must be CourseDetailsActivity, since the cast fails for any other activity.
        CourseDetailsActivity cda = (CourseDetailsActivity) getActivity();
        Course course = cda.getCourse();
        List<Lesson> lessons = course.getLessons();

        // With no lessons, the adapter gets no items and hasFolder keeps its earlier value.
        if (!lessons.isEmpty()) {
            List<Lesson> std = new ArrayList<>();
            List<Lesson> unstd = new ArrayList<>();

            for (Lesson p : lessons) {
                if (p.isStandard()) {
                    // A standard lesson's type name is its own name.
                    p.setTypeName(p.getName());
                    std.add(p);
                    hasFolder = true;
                } else {
                    unstd.add(p);
                }
            }

            // assignRanks gets the standard lessons, the other lessons and the full list, and its
            // result becomes the adapter items.
            adapter.setItems(AppUtils.getInstance().assignRanks(std, unstd, lessons));
            adapter.notifyDataSetChanged();
        }

        // Only one of the two lists is shown, and both are bound to the same adapter. The chapter
        // header is inflated without a parent and given to the sticky list.
        if (hasFolder) {
            View headerView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.item_mission_detail_chapter, null);
            view.findViewById(R.id.lesson_list).setVisibility(View.GONE);
            LessonStickyHeaderRecyclerView folder = (LessonStickyHeaderRecyclerView) view.findViewById(
                    R.id.lesson_list_folder);
            folder.setVisibility(View.VISIBLE);
            folder.setHeaderView(headerView);
            folder.setLayoutManager(new LinearLayoutManager(getActivity()));
            folder.setAdapter(adapter);
        } else {
            ((BaseRecyclerView) view.findViewById(R.id.lesson_list)).setLayoutManager
                    (new LinearLayoutManager(getActivity()));
            ((BaseRecyclerView) view.findViewById(R.id.lesson_list)).setAdapter(adapter);
        }


        return view;
    }
}
