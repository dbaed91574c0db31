/*
 * Lists missions from AppUtils' favorite list for the add-mission type named in the intent, and
 * lets the user filter them through three drop-down popups. onCreate maps the title extra to
 * addType and builds the order options. loadMissionOptions then sorts the missions and gathers
 * distinct tags, test types and provinces into the options for the first two popups. All popups
 * share one ScreeningAdapter, and activeFilter, set by onClick before showFilterPopup, decides
 * which options, selected position, popup field and label icon are used. Tapping a mission of type
 * 2 or less opens its details; higher types instead call requestStartupConfig.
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

import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.adapter.MissionListAdapter;
import com.landelia.fundqualification.adapter.OnItemClickListener;
import com.landelia.fundqualification.adapter.ScreeningAdapter;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.view.BaseRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MissionAddActivity extends BaseActivity implements
		OnItemClickListener {

	/**
	 * The first entry of each option list, or the all string when the list is empty; set in
	 * onCreate after loadMissionOptions.
	 */
	String defaultPrimary;
	String defaultSecondary;
	MissionListAdapter missionAdapter;
	ScreeningAdapter filterAdapter;
	BaseRecyclerView missionList;
	private String surveyUrl;
	/**
	 * Shared by the list in every filter popup.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new MissionAddItemClickListener(
			this);
	private ArrayList missions;
	private ArrayList primaryOptions;
	private ArrayList secondaryOptions;
	private ArrayList orderOptions;
	/**
	 * Set from the title: 1 certification, 2 recruitment, 3 special, 0 for anything else.
	 */
	int addType;
	/**
	 * Each popup is created on its filter's first tap and then cached here by bindFilterOptions.
	 */
	PopupWindow typeFilterPopup;
	PopupWindow sortFilterPopup;
	PopupWindow areaFilterPopup;
	TextView surveyButton;
	TextView filterTypeText;
	TextView filterSortText;
	TextView filterAreaText;
	/**
	 * The selected row for filters 1 to 3, handed to the shared adapter when that filter's popup
	 * is bound.
	 */
	int selectedFilter1 = 0;
	int selectedFilter2 = 0;
	int selectedFilter3 = 0;
	/**
	 * Holds 1, 2 or 3 and must be set before showFilterPopup, because bindFilterOptions and
	 * updateFilterIcon read it.
	 */
	int activeFilter;
	private TypedValue iconAttribute;

	/**
	 * The first call for a filter builds a full-screen popup. Later calls toggle it: a showing
	 * popup is dismissed and the method returns without changing the icon, while a hidden one is
	 * rebound, because the adapter is shared, and shown again.
	 */
	@SuppressLint("InflateParams")
	private void showFilterPopup(View currentAnchor, PopupWindow popupWindow) {
		if (popupWindow == null) {
			PopupWindow filterPopup = new PopupWindow(getApplicationContext());
			filterPopup.setFocusable(true);
			filterPopup.setBackgroundDrawable(new BitmapDrawable());

			View rootView = getLayoutInflater().inflate(
					R.layout.popupwindow_screening_add_mission, null);
			filterPopup
					.setOnDismissListener(new MissionAddDismissListener(this));
			filterPopup.setContentView(rootView);
			ListView listView = (ListView) rootView
					.findViewById(R.id.listview);
			listView.setOnItemClickListener(itemClickListener);
			// Touches on the popup's root view go to PopupDismissTouchListener together with that
			// popup.
			rootView.setOnTouchListener(new PopupDismissTouchListener(this,
					filterPopup));
			// Binding before setAdapter makes the adapter hold this filter's options. It also
			// stores the new popup in the matching field, so the next tap reuses it.
			bindFilterOptions(filterPopup);
			listView.setAdapter(filterAdapter);
			filterAdapter.notifyDataSetChanged();
			filterPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			filterPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			filterPopup.showAsDropDown(currentAnchor);
		} else {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				return;
			}
			bindFilterOptions(popupWindow);
			filterAdapter.notifyDataSetChanged();
			popupWindow.showAsDropDown(currentAnchor);
		}
		// After a popup is shown, the active filter's label shows the close icon resolved from the
		// theme.
		updateFilterIcon(iconAttribute.resourceId);
	}

	/**
	 * An activeFilter outside 1 to 3 leaves the adapter and the popup fields unchanged.
	 */
	private void bindFilterOptions(PopupWindow popup) {
		switch (activeFilter) {
		case 1:
			filterAdapter.setSelectedPosition(selectedFilter1);
			filterAdapter.setItems(primaryOptions);
			typeFilterPopup = popup;
			break;
		case 2:
			filterAdapter.setSelectedPosition(selectedFilter2);
			filterAdapter.setItems(secondaryOptions);
			sortFilterPopup = popup;
			break;
		case 3:
			filterAdapter.setSelectedPosition(selectedFilter3);
			filterAdapter.setItems(orderOptions);
			areaFilterPopup = popup;
			break;
		}
	}

	/**
	 * Missions whose id the session holds as a position are taken out, the rest are sorted with
	 * MissionSortComparator for the type, and the held ones are appended in their old order. For
	 * example, with [A, B, C] and B held, the result is sorted [A, C] followed by B. The passed
	 * list is changed in place; a null list does nothing.
	 */
	void sortMissions(List missions, int type) {
		if (missions != null) {
			List highlightMissions = new ArrayList();
			ExamInfo mission;
			for (Iterator iterator = missions.iterator(); iterator
					.hasNext();) {
				mission = (ExamInfo) iterator.next();
				if (UserSession.getInstance().hasPosition(mission.getId())) {
					highlightMissions.add(mission);
				}
			}
			missions.removeAll(highlightMissions);
			Collections.sort(missions, new MissionSortComparator(this, type));
			missions.addAll(highlightMissions);
			missionAdapter.setItems(missions);
		}
	}

	/**
	 * The icon goes to the right side of the active filter's label, and zeros clear the other
	 * sides.
	 */
	final void updateFilterIcon(int icon) {
		switch (activeFilter) {
		case 1:
			filterTypeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon,
					0);
			break;
		case 2:
			filterSortText.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon,
					0);
			break;
		case 3:
			filterAreaText.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon,
					0);
			break;
		}
	}

	private void loadMissionOptions() {
		missions = AppUtils.getInstance().getFavoriteList();
		sortMissions(this.missions, 0);
		try {
			// The survey button is shown only for a non-empty URL.
			if ((this.surveyUrl != null) && (!this.surveyUrl.equals(""))) {
				this.surveyButton.setVisibility(View.VISIBLE);
				this.surveyButton.getViewTreeObserver()
						.addOnGlobalLayoutListener(new MissionAddLayoutListener(this));
			}
			this.primaryOptions = new ArrayList();
			this.secondaryOptions = new ArrayList();
			ArrayList categories = new ArrayList();
			ArrayList subCategories = new ArrayList();
			ArrayList areas = new ArrayList();
			// Each option list starts with the all string, which is option 0.
			categories.add(getString(R.string.all));
			subCategories.add(getString(R.string.all));
			areas.add(getString(R.string.all));
			Iterator iterator = this.missions.iterator();
			while (iterator.hasNext()) {
				ExamInfo mission = (ExamInfo) iterator.next();
				// A mission tagged with the common string adds primary school, middle school and
				// kindergarten, each once, instead of its own tags. Other missions add their tags
				// uniquely.
				if (Arrays.asList(mission.getTags()).contains(
						getString(R.string.common))) {
					if (categories.contains(getString(R.string.primary_school)) == false) {
						categories.add(getString(R.string.primary_school));
					}
					if (categories.contains(getString(R.string.middle_school)) == false) {
						categories.add(getString(R.string.middle_school));
					}
					if (categories.contains(getString(R.string.kindergarten)) == false) {
						categories.add(getString(R.string.kindergarten));
					}
				} else {
					AppUtils.getInstance().addUnique(categories,
							mission.getTags());
				}
				AppUtils.getInstance().addUnique(areas, mission.getProvinces());
				AppUtils.getInstance()
						.addUnique(subCategories, mission.getTestTypes());
			}
			// A common tag that arrives through another mission's tags is dropped here.
			if (categories.contains(getString(R.string.common))) {
				categories.remove(getString(R.string.common));
			}
			// Type 1 puts test types in the first filter and categories in the second. Types 2 and
			// 3 put provinces first and test types second. Type 0 leaves both filter lists empty.
			switch (addType) {
			case 1:
				this.primaryOptions.addAll(subCategories);
				subCategories.clear();
				this.secondaryOptions.addAll(categories);
				categories.clear();
				this.filterTypeText.setText(getString(R.string.all_test_type));
				this.filterSortText.setText(getString(R.string.all_type));
				break;
			case 2:
			case 3:
				this.primaryOptions.addAll(areas);
				areas.clear();
				this.secondaryOptions.addAll(subCategories);
				subCategories.clear();
				this.filterTypeText.setText(R.string.all_area);
				this.filterSortText.setText(R.string.all_test_type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onItemClick(View view) {
		// The position is read from the ViewHolder stored in the view's tag.
		int position = ((RecyclerView.ViewHolder) view.getTag())
				.getAdapterPosition();
		if (((ExamInfo) missionAdapter.getItemAt(position)).getType() <= 2) {
			MobclickAgent.onEvent(this,
					"SortMissionToDetail");
			Intent intent = new Intent(this, MissionDetailsActivity.class);
			intent.putExtra(
					"MISSION_DETAILS",
					((ExamInfo) this.missionAdapter.getItemAt(position))
							.toJsonString());
			// The adapter position is used as the request code; onActivityResult ignores it.
			startActivityForResult(intent, position);
		} else {
			MobclickAgent.onEvent(this, "UnknowMission");
			// Missions of type above 2 do not open details; the updating flag is cleared and
			// requestStartupConfig is called with false.
			AppUtils.getInstance().setUpdating(false);
			requestStartupConfig(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list is redrawn on every return, whatever the code or result.
		missionAdapter.notifyDataSetChanged();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.to_survey:
			MobclickAgent.onEvent(this, "ToSurvey");
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("URL", surveyUrl);
			intent.putExtra("IS_TO_SURVEY", true);
			startActivity(intent);
			break;
		case R.id.filter1:
			MobclickAgent.onEvent(this,
					"MissionAddAllSection");
			activeFilter = 1;
			showFilterPopup(view, typeFilterPopup);
			break;
		case R.id.button_reload:
			MobclickAgent.onEvent(this,
					"MissionAddButtonReload");
			// Reload re-reads the favorite list, re-sorts it and rebuilds both option lists.
			loadMissionOptions();
			break;
		case R.id.filter2:
			MobclickAgent.onEvent(this,
					"MissionAddDefaultSort");
			activeFilter = 2;
			showFilterPopup(view, sortFilterPopup);
			break;
		case R.id.filter3:
			MobclickAgent.onEvent(this,
					"MissionAddDefaultSort");
			activeFilter = 3;
			showFilterPopup(view, areaFilterPopup);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mission_add);
		initTitleBar();
		String title = getIntent().getStringExtra("INTENT_ADD_MISSION_TYPE");
		setActionBarTitle(title);
		enableHomeUp();
		// A title that matches none of the three strings gives addType 0.
		if (title.equals(getString(R.string.teacher_certification)))
			addType = 1;
		else if (title.equals(getString(R.string.teacher_recruitment)))
			addType = 2;
		else if (title.equals(getString(R.string.teacher_special)))
			addType = 3;
		else {
			addType = 0;
		}
		surveyButton = (TextView) findViewById(R.id.to_survey);
		filterTypeText = (TextView) findViewById(R.id.text1);
		filterSortText = (TextView) findViewById(R.id.text2);
		filterAreaText = (TextView) findViewById(R.id.text3);

		// Filter 3 options come from the mission_order array and do not depend on the missions.
		orderOptions = new ArrayList();
		filterAdapter = new ScreeningAdapter(this);
		iconAttribute = new TypedValue();
		getTheme().resolveAttribute(R.attr.iconHomeAddMoreClose,
				iconAttribute, true);

		for (String option : Arrays.asList(getResources().getStringArray(
				R.array.mission_order))) {
			this.orderOptions.add(option);
		}

		missionList = (BaseRecyclerView) findViewById(R.id.mission_list);
		missionList.setLayoutManager(new LinearLayoutManager(this));
		missionAdapter = new MissionListAdapter(this);
		surveyUrl = getIntent().getStringExtra(
				"INTENT_EXTRA_URL");
		loadMissionOptions();

		defaultPrimary = primaryOptions.isEmpty() ? getString(R.string.all)
				: (String) primaryOptions.get(0);
		defaultSecondary = secondaryOptions.isEmpty() ? getString(R.string.all)
				: (String) secondaryOptions.get(0);

		// A null or empty list shows the failure empty view and hides the plain one.
		if ((missions == null) || (missions.size() == 0)) {
			missionList.setEmptyView(findViewById(R.id.empty_view_fail));
			findViewById(R.id.empty_view).setVisibility(View.GONE);
		}
		missionAdapter.setFilterMode(addType);
		missionAdapter.setItems(missions);
		// The adapter receives the same list both as items and as missions.
		missionAdapter.setMissions(missions);
		missionList.setAdapter(missionAdapter);
		missionAdapter.setOnItemClickListener(this);
		missionAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// The list that getFavoriteList returns is cleared when this screen is destroyed.
		AppUtils.getInstance().getFavoriteList().clear();
		super.onDestroy();
	}
}
