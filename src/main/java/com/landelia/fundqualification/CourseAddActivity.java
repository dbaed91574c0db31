/*
 * Lists the courses that can be added for one course category and lets the user filter or sort
 * them. Courses come from the shared record list in AppUtils. Courses already in CourseCache are
 * moved to the end, and the rest are ordered by CourseSortComparator. Four filter popups (area,
 * test type, type, sort) are created lazily and all share one ScreeningAdapter. selectedFilter
 * tells the shared code which list, index, popup and label are active. Tapping a course requests
 * its details with code 206 and opens CourseDetailsActivity for result. The list is refreshed when
 * that returns.
 */
package com.landelia.fundqualification;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.adapter.CourseListAdapter2;
import com.landelia.fundqualification.adapter.OnItemClickListener;
import com.landelia.fundqualification.adapter.ScreeningAdapter;
import com.landelia.fundqualification.model.Course;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.storage.CourseCache;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.view.BaseRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class CourseAddActivity extends BaseActivity implements OnItemClickListener {

	CourseListAdapter2 adapter;
	ScreeningAdapter screeningAdapter;
	PopupWindow typePopup;
	PopupWindow areaPopup;
	PopupWindow testTypePopup;
	PopupWindow sortPopup;
	// Selected row for each filter, handed to the shared adapter whenever that filter's popup is
	// shown.
	int typeIndex;
	int areaIndex;
	int testTypeIndex;
	int sortIndex;
	// Resolved once to the close-arrow icon, which is set on the active filter label while its
	// popup opens.
	private TypedValue typedValue;
	TextView surveyButton;
	TextView typeText;
	TextView areaText;
	TextView testTypeText;
	TextView sortText;
	private String url;
	BaseRecyclerView recyclerView;
	// Set by loadCourses to the shared record list. onDestroy clears that shared list.
	private ArrayList courses;
	String selectedType;
	String selectedTestType;
	String selectedArea;
	private ArrayList typeList;
	private ArrayList areaList;
	private ArrayList testTypeList;
	private ArrayList sortList;
	int selectedFilter; // 0: area, 1: testType, 2: type, 3: sort
	private AdapterView.OnItemClickListener itemClickListener = new CourseAddItemClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mission_add);
		initTitleBar();
		enableHomeUp();

		String courseType = getIntent().getStringExtra("INTENT_ADD_COURSE_TYPE");
		setActionBarTitle(courseType);
		// The area filter (filter0) is hidden for teacher certification and shown for recruitment
		// and special categories.
		if (courseType.equals(getString(R.string.teacher_certification))) {
			findViewById(R.id.filter0).setVisibility(View.GONE);
		} else if (courseType.equals(getString(R.string.teacher_recruitment))) {
			findViewById(R.id.filter0).setVisibility(View.VISIBLE);
		} else if (courseType.equals(getString(R.string.teacher_special))) {
			findViewById(R.id.filter0).setVisibility(View.VISIBLE);
		}

		surveyButton = (TextView) findViewById(R.id.to_survey);
		areaText = (TextView) findViewById(R.id.text0);
		testTypeText = (TextView) findViewById(R.id.text1);
		typeText = (TextView) findViewById(R.id.text2);
		sortText = (TextView) findViewById(R.id.text3);
		areaText.setText(getString(R.string.all_area));
		testTypeText.setText(getString(R.string.all_test_type));
		typeText.setText(getString(R.string.all_type));
		selectedTestType = selectedType = selectedArea = getString(R.string.all);
		sortList = new ArrayList<String>();
		typedValue = new TypedValue();
		screeningAdapter = new ScreeningAdapter(this);
		getTheme().resolveAttribute(R.attr.iconHomeAddMoreClose, typedValue, true);
		for (String s : Arrays.asList(getResources().getStringArray(R.array.mission_order))) {
			sortList.add(s);
		}

		recyclerView = (BaseRecyclerView) findViewById(R.id.mission_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The adapter must exist before loadCourses, because sortCourses calls adapter.setItems.
		adapter = new CourseListAdapter2(this);
		url = getIntent().getStringExtra("INTENT_EXTRA_URL");
		loadCourses();
		// With no courses, the failure empty view is used and the plain empty view is hidden.
		if (courses == null || courses.size() == 0) {
			recyclerView.setEmptyView(findViewById(R.id.empty_view_fail));
			findViewById(R.id.empty_view).setVisibility(View.GONE);
		}
		adapter.setItems(courses);
		adapter.setCourses(courses);
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(this);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		ArrayList list = AppUtils.getInstance().getRecordList();
		if (list != null) {
			list.clear();
		}
		super.onDestroy();
	}

	@Override
	public void onResponse(Request request, Object response) {
		handleResponse(request, (JSONObject) response);
	}

	@Override
	public final void handleResponse(Request request, JSONObject response) {
		super.handleResponse(request, response);
		switch (request.getCode()) {
		// The course_data object is passed on as a JSON string. Request code 19 brings control
		// back to onActivityResult.
		case 206:
			if (response != null) {
				Intent intent = new Intent(this, CourseDetailsActivity.class);
				intent.putExtra("INTENT_COURSE_DETAILS", response.optJSONObject("course_data").toString());
				startActivityForResult(intent, 19);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list is redrawn whatever the request or result code, so changes made on the details
		// screen show up.
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onItemClick(View view) {
		MobclickAgent.onEvent(this, "SortCourseToDetail");
		// The clicked view's tag must be its ViewHolder. The adapter position indexes the
		// adapter's current items, which after sortCourses are in sorted order.
		int position = ((RecyclerView.ViewHolder) view.getTag()).getAdapterPosition();
		JSONObject data = new JSONObject();
		try {
			data.put("token", UserSession.getInstance().getToken());
			data.put("course_id", ((Course) adapter.getItems().get(position)).getId());
			sendRequest(data, 206);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("InflateParams")
	private void showFilterPopup(View view, PopupWindow popup) {
		if (popup == null) {
			popup = new PopupWindow(getApplicationContext());
			popup.setFocusable(true);
			popup.setBackgroundDrawable(new BitmapDrawable());
			View window = getLayoutInflater().inflate(R.layout.popupwindow_screening_add_mission, null);
			final PopupWindow finalPopup = popup;
			popup.setOnDismissListener(new CourseAddDismissListener(this));
			popup.setContentView(window);
			ListView listView = (ListView) window.findViewById(R.id.listview);
			listView.setOnItemClickListener(itemClickListener);
			window.setOnTouchListener(new CourseAddPopupTouchListener(this, finalPopup));
			registerPopup(popup);
			listView.setAdapter(screeningAdapter);
			screeningAdapter.notifyDataSetChanged();
			popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			popup.showAsDropDown(view);
		} else {
			// A second tap on a showing filter just closes it and leaves the label icon unchanged.
			if (popup.isShowing()) {
				popup.dismiss();
				return;
			}
			// Loading this filter's list and selection into the shared adapter must come before
			// notifyDataSetChanged, or the popup would show the previous filter's rows.
			registerPopup(popup);
			screeningAdapter.notifyDataSetChanged();
			popup.showAsDropDown(view);
		}
		setFilterDrawable(typedValue.resourceId);
	}

	// For example, selectedFilter 1 loads testTypeIndex and testTypeList and caches the popup in
	// testTypePopup if that field is still empty.
	private void registerPopup(PopupWindow popup) {
		switch (selectedFilter) {
		case 0:
			screeningAdapter.setSelectedPosition(areaIndex);
			screeningAdapter.setItems(areaList);
			if (areaPopup == null) {
				areaPopup = popup;
			}
			break;
		case 1:
			screeningAdapter.setSelectedPosition(testTypeIndex);
			screeningAdapter.setItems(testTypeList);
			if (testTypePopup == null) {
				testTypePopup = popup;
			}
			break;
		case 2:
			screeningAdapter.setSelectedPosition(typeIndex);
			screeningAdapter.setItems(typeList);
			if (typePopup == null) {
				typePopup = popup;
			}
			break;
		case 3:
			screeningAdapter.setSelectedPosition(sortIndex);
			screeningAdapter.setItems(sortList);
			if (sortPopup == null) {
				sortPopup = popup;
			}
			break;
		default:
			break;
		}
	}

	final void setFilterDrawable(int resId) {
		switch (selectedFilter) {
		case 0:
			areaText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
			break;
		case 1:
			testTypeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
			break;
		case 2:
			typeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
			break;
		case 3:
			sortText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
			break;
		default:
			break;
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		// Each filter button sets selectedFilter before showFilterPopup, because the shared
		// helpers read it: 0 area, 1 test type, 2 type, 3 sort.
		case R.id.filter0:
			MobclickAgent.onEvent(this, "CourseAddAllSection");
			selectedFilter = 0;
			showFilterPopup(view, areaPopup);
			break;
		case R.id.filter1:
			MobclickAgent.onEvent(this, "CourseAddAllSection");
			selectedFilter = 1;
			showFilterPopup(view, testTypePopup);
			break;
		case R.id.filter2:
			MobclickAgent.onEvent(this, "CourseAddAllSection");
			selectedFilter = 2;
			showFilterPopup(view, typePopup);
			break;
		case R.id.filter3:
			MobclickAgent.onEvent(this, "CourseAddDefaultSort");
			selectedFilter = 3;
			showFilterPopup(view, sortPopup);
			break;
		case R.id.to_survey:
			MobclickAgent.onEvent(this, "ToSurvey");
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("URL", url);
			intent.putExtra("IS_TO_SURVEY", true);
			startActivity(intent);
			break;
		case R.id.button_reload:
			MobclickAgent.onEvent(this, "MissionAddButtonReload");
			// Reloading re-reads the shared list and rebuilds the filter lists. The adapter items
			// are reset through sortCourses.
			loadCourses();
			break;
		default:
			break;
		}
	}

	private void loadCourses() {
		courses = AppUtils.getInstance().getRecordList();
		// The initial order uses sort option 0.
		sortCourses(courses, 0);
		try {
			// The survey button appears only when a non-empty URL was passed in.
			if (url != null && !url.equals("")) {
				surveyButton.setVisibility(View.VISIBLE);
				surveyButton.getViewTreeObserver().addOnGlobalLayoutListener(new CourseAddLayoutListener(this));
			}

			areaList = new ArrayList<>();
			testTypeList = new ArrayList<>();
			typeList = new ArrayList<>();
			// Each filter list starts with the "all" entry, so index 0 means no filtering.
			areaList.add(getString(R.string.all));
			testTypeList.add(getString(R.string.all));
			typeList.add(getString(R.string.all));

			for (Course course : (ArrayList<Course>) courses) {
				if (course.getSegments() != null) {
					// A course whose segments include "common" adds the primary, middle and
					// kindergarten types instead of its own segments. Other segment lists are
					// merged in through addUnique.
					if (Arrays.asList(course.getSegments()).contains(getString(R.string.common))) { // 通用科目加上所有上课类别
						if (!typeList.contains(getString(R.string.primary_school))) {
							typeList.add(getString(R.string.primary_school));
						}
						if (!typeList.contains(getString(R.string.middle_school))) {
							typeList.add(getString(R.string.middle_school));
						}
						if (!typeList.contains(getString(R.string.kindergarten))) {
							typeList.add(getString(R.string.kindergarten));
						}
					} else {
						AppUtils.getInstance().addUnique(typeList, course.getSegments());
					}
				}

				AppUtils.getInstance().addUnique(areaList, course.getProvinces());
				AppUtils.getInstance().addUnique(testTypeList, course.getTestTypes());
			}

			// "common" and "nationwide" are removed afterwards, so they never appear as filter
			// choices.
			if (typeList.contains(getString(R.string.common))) {
				typeList.remove(getString(R.string.common));
			}
			if (areaList.contains(getString(R.string.nationwide))) {
				areaList.remove(getString(R.string.nationwide));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Courses already in CourseCache are pulled out, and the rest are sorted by the comparator for
	// position. The cached ones are then appended in their original order. For example, [A cached,
	// B, C cached] becomes [B, A, C]. The list is reordered in place, and a null list returns
	// without touching the adapter.
	void sortCourses(List courseList, final int position) {
		if (courseList == null) {
			return;
		}
		List record = new ArrayList();
		Iterator iterator = courseList.iterator();
		while (iterator.hasNext()) {
			Course course = (Course) iterator.next();
			if (CourseCache.hasCourse(course.getId())) {
				record.add(course);
			}
		}
		courseList.removeAll(record);
		Collections.sort(courseList, new CourseSortComparator(this, position));
		courseList.addAll(record);
		adapter.setItems(courseList);
	}

}
