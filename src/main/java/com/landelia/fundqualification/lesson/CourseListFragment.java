/*
 * Shows the signed-in user's courses in a swipe-to-refresh list, with a popup to filter them by
 * exam. onCreateView builds the views and binds the adapter to UserSession's entries list. When
 * that list is empty it calls loadCourses, which posts request code 306 with the session token.
 * handleResponse clears and refills the entries list, saves it to CourseCache and rebuilds the
 * filter items, while onErrorResponse swaps in the failure empty view. Several fields are
 * package-private because the filter and reload listener classes in this package read them
 * directly.
 */
package com.landelia.fundqualification.lesson;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.LessonListActivity;
import com.landelia.fundqualification.R;
import com.landelia.fundqualification.adapter.CourseListAdapter;
import com.landelia.fundqualification.adapter.OnItemClickListener;
import com.landelia.fundqualification.adapter.ScreeningAdapter;
import com.landelia.fundqualification.model.CourseProgress;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.storage.CourseCache;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.view.BaseRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public final class CourseListFragment extends BaseFragment implements
    SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
    OnItemClickListener {

  /**
   * Package-private so that CourseFilterItemClickListener can call filterCourses on it.
   */
  CourseListAdapter adapter;

  private BaseRecyclerView missionList;
  private SwipeRefreshLayout refreshLayout;
  private View rootView;

  /** popup */
  TextView filterView;
  /**
   * Created on the first filter tap and then reused; FilterTouchListener and the item listener
   * dismiss it.
   */
  PopupWindow filterPopup;
  /**
   * Theme drawable for the closed-popup state, set by showFilters and restored by
   * FilterDismissListener.
   */
  TypedValue iconOpenAttr;

  private TypedValue iconCloseAttr;
  /**
   * Index 0 holds the title_activity_home string, followed by each distinct exam value in course
   * order; the same list is handed to filterAdapter.
   */
  List filterItems;
  ScreeningAdapter filterAdapter;
  /**
   * One listener, created with the fragment, is shared by the popup's ListView.
   */
  private AdapterView.OnItemClickListener itemClickListener =
      new CourseFilterItemClickListener(this);

  /**
   * Id of the last course opened from the list, sent as INTENT_COURSE_ID.
   */
  private int courseId;

  public static CourseListFragment newInstance() {
    return new CourseListFragment();
  }

  // Rebuilds the filter items from the categories of the given courses
  private void showFilters(List courses) {
    // When courses is null or empty, the items stay cleared, the filter stays hidden and
    // filterAdapter is not updated.
    filterItems.clear();
    filterView.setVisibility(View.GONE);

    if (courses != null && courses.size() > 0) {
      filterView.setVisibility(View.VISIBLE);
      filterItems.add(getString(R.string.title_activity_home));
      // set complete filter items
      for (Object x : courses) {
        CourseProgress courseProgress = (CourseProgress) x;
        // contains uses equals, so a repeated exam is added once. For exams A, B, A the items
        // become the home label, A and B.
        if(!filterItems.contains(courseProgress.getExam())) {
          filterItems.add(courseProgress.getExam());
        }
      }
      // a single category leaves nothing to choose, so the filter is not clickable
      if (filterItems.size() == 2) {
        // Exams A, A give two items, so A is shown with no drawables. Exams A, B give three items,
        // so the home label is shown, clickable, with the open icon.
        filterView.setText((CharSequence) filterItems.get(1));
        filterView.setClickable(false);
        filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      } else {
        filterView.setText((CharSequence) filterItems.get(0));
        filterView.setClickable(true);
        filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconOpenAttr.resourceId, 0);
      }
      if (null != filterAdapter) {
        filterAdapter.setItems(filterItems);
        filterAdapter.notifyDataSetChanged();
      }
    }
  }

  void loadCourses(boolean showLoading) {
    try {
      JSONObject courseObj = new JSONObject();
      // The session token is the only field in the request body.
      courseObj.put("token", UserSession.getInstance().getToken());

      final CodedJsonObjectRequest jsObjRequest =
          new CodedJsonObjectRequest(
              306,
              courseObj,
              this,
              this);

      // onRefresh passes false, leaving the SwipeRefreshLayout spinner as the only indicator; the
      // first load and the reload button pass true.
      if (showLoading) {
        showLoading(jsObjRequest);
      }

      RequestManager.getInstance().add(jsObjRequest);

    } catch (Exception e) {
      // A JSONException from put is only printed, and no request is sent.
      e.printStackTrace();
    }
  }

  @Override
  public final void onItemClick(View v) {
    // The clicked row view carries its ViewHolder as its tag.
    RecyclerView.ViewHolder vh =
        (RecyclerView.ViewHolder) v.getTag();

    // getAdapterPosition returns NO_POSITION (-1) while the adapter is updating, so such clicks
    // are ignored.
    int position = vh.getAdapterPosition();

    if (position >= 0) {
      CourseProgress course = (CourseProgress) adapter.getItemAt(position);
      courseId = course.getId();

      if (course != null) {
        // The click is logged as the HomeToLessonList analytics event before LessonListActivity
        // opens for that course id.
        MobclickAgent.onEvent(getActivity(), "HomeToLessonList");
        Intent intent = new Intent();
        intent.setClass(getActivity(), LessonListActivity.class);
        intent.putExtra("INTENT_COURSE_ID", courseId);
        startActivity(intent);
      }
    }
  }

  @Override
  public final void handleResponse(Request request, JSONObject response) {
    // The base call forwards the response to the host BaseActivity before this fragment handles
    // request code 306.
    super.handleResponse(request, response);

    switch (request.getCode()) {
      case 306:

        // Stops the pull-to-refresh spinner whether or not it was started.
        if (null != refreshLayout) {
          refreshLayout.setRefreshing(false);
        }

        // The views exist only after onCreateView; without them the response is not applied.
        if (null != missionList && null != rootView) {
          // A successful load restores the normal empty view and hides the failure view that
          // onErrorResponse may have shown.
          missionList.setEmptyView(rootView.findViewById(R.id.empty_view));
          rootView.findViewById(R.id.empty_view_fail).setVisibility(View.GONE);

          if (response != null) {
            JSONArray mission = response.optJSONArray("courses");

            // reset course cache for later usage.
            UserSession.getInstance().getEntries().clear();
            // Together with the cleared entries, this makes each response replace the old courses
            // instead of appending to them.
            CourseCache.clearCourses();
            List courses = UserSession.getInstance().getEntries();

            for (int i = 0; i < mission.length(); i++) {
              try {
                JSONObject missionObj = mission.getJSONObject(i);
                JSONObject courseData = missionObj.optJSONObject("course_data");
                // only course types up to 2 are listed
                if (courseData.optInt("type") <= 2) {
                  CourseProgress course = new CourseProgress(missionObj);
                  courses.add(course);
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }

            // Saved after the loop, so the cache holds exactly the kept courses.
            CourseCache.saveCourses(courses);
            adapter.notifyDataSetChanged();
            // Rebuilding resets the filter label to the home entry, or to the only exam.
            showFilters(courses);
          }
        }
        break;
      default:
    }
  }

  @Override
  public final void onClick(View v) {
    switch (v.getId()) {
      case R.id.filter:

        // The first tap builds the popup once. A tap while it is showing closes it; otherwise it
        // is shown below the filter view.
        if (filterPopup == null) {

          filterPopup = new PopupWindow(getActivity().getApplicationContext());
          filterPopup.setFocusable(true);
          // PopupWindow needs a background drawable to be dismissed by an outside touch or the
          // back key on older platform versions.
          filterPopup.setBackgroundDrawable(new BitmapDrawable());

          LayoutInflater inflater = getActivity().getLayoutInflater();

          View screeningView = inflater.inflate(R.layout.popupwindow_screening, null);
          // The content view fills the popup, so a touch outside the list reaches
          // FilterTouchListener and closes the popup.
          screeningView.setOnTouchListener(new FilterTouchListener(this));
          filterPopup.setOnDismissListener(new FilterDismissListener(this));
          filterPopup.setContentView(screeningView);

          ListView listview = (ListView) screeningView.findViewById(R.id.listview);

          listview.setOnItemClickListener(itemClickListener);
          // The first row, the home entry, starts out selected.
          filterAdapter.setSelectedPosition(0);
          listview.setAdapter(filterAdapter);

          filterPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
          filterPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (filterPopup.isShowing()) {
          filterPopup.dismiss();
          return;
        }

        filterPopup.showAsDropDown(v);
        // The close icon is shown while the popup is open, and FilterDismissListener swaps it back
        // on every dismissal.
        filterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconCloseAttr.resourceId, 0);

        break;
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    rootView = inflater.inflate(R.layout.fragment_course, container, false);

    refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
    refreshLayout.setColorSchemeResources(R.color.theme_green);
    refreshLayout.setOnRefreshListener(this);

    filterView = (TextView) rootView.findViewById(R.id.filter);
    filterView.setOnClickListener(this);
    // Made visible here, then hidden again by showFilters if there are no cached courses.
    filterView.setVisibility(View.VISIBLE);

    // filterItems, filterAdapter and both icon values must exist before showFilters runs below,
    // because it uses them.
    filterItems = new ArrayList();
    filterAdapter = new ScreeningAdapter(getActivity());

    iconCloseAttr = new TypedValue();
    iconOpenAttr = new TypedValue();
    getActivity().getTheme().resolveAttribute(R.attr.iconHomeAddMoreClose, iconCloseAttr, true);
    getActivity().getTheme().resolveAttribute(R.attr.iconHomeAddMoreOpen, iconOpenAttr, true);

    // Cached entries from an earlier load fill the list at once; only an empty list starts a
    // network load with the loading indicator.
    List courses = UserSession.getInstance().getEntries();

    showFilters(courses);

    // The adapter receives the same list through setItems and setCourses.
    adapter = new CourseListAdapter(getActivity());
    adapter.setItems(courses);
    adapter.setCourses(courses);

    missionList = (BaseRecyclerView) rootView.findViewById(R.id.mission_list);
    missionList.setLayoutManager(new LinearLayoutManager(getActivity()));

    missionList.setAdapter(adapter);
    missionList.setItemAnimator(new DefaultItemAnimator());
    adapter.setOnItemClickListener(this);

    if (courses.isEmpty()) {
      loadCourses(true);
    } else {
      adapter.notifyDataSetChanged();
    }

    // The reload button calls loadCourses(true) again through CourseRefreshClickListener.
    rootView.findViewById(R.id.button_reload).setOnClickListener(new CourseRefreshClickListener
        (this));
    return rootView;
  }

  @Override
  public final void onErrorResponse(Request request, VolleyError error) {
    super.onErrorResponse(request, error);
    // On a failed 306 load, the spinner stops and the failure empty view replaces the normal one,
    // while the existing entries stay in place.
    switch (request.getCode()) {
      case 306:
        refreshLayout.setRefreshing(false);
        missionList.setEmptyView(rootView.findViewById(R.id.empty_view_fail));
        rootView.findViewById(R.id.empty_view).setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        break;
      default:
    }
  }

  @Override
  public final void onRefresh() {
    loadCourses(false);
  }

  @Override
  public final void onResponse(Request request, Object response) {
    handleResponse(request, (JSONObject) response);
  }

  @Override
  public final void onStart() {
    // Redraws the rows each time the fragment starts, for example after returning from
    // LessonListActivity.
    super.onStart();
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }
}
