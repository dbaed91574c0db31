/*
 * Shows one exam mission passed as JSON in the "MISSION_DETAILS" extra and lets the user add or
 * buy it. onCreate parses the mission, builds the two-tab pager, and sets the add button and price
 * label for one of three cases: already held, paid, or free. A click opens the mission map when it
 * is held; otherwise a free mission is requested at once, and a paid one goes through an options
 * dialog whose chosen label reaches onDialogAction. requestAddMission disables the button and
 * sends request code 8, and handleResponse stores the returned chapters and rank, registers the
 * mission in UserSession and marks the button finished.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.adapter.MainPagerAdapter;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.view.QViewPager;

import org.json.JSONObject;

public class MissionDetailsActivity extends BaseActivity {
	
	/**
	 * Parsed from the intent extra in onCreate; if parsing fails, onCreate returns before any view
	 * field is bound.
	 */
	private ExamInfo mission;
	
	private TextView addMissionText;
	
	private RelativeLayout addMissionLayout;
	
	private TextView priceText;
	
	/**
	 * True only when the parsed price is exactly 0; it decides whether a click skips the purchase
	 * dialog and whether the diamond icon is cleared.
	 */
	private boolean isFree;
	
	// Runs the action chosen in the purchase dialog
	static void onDialogAction(MissionDetailsActivity activity, int actionResId) {
		// The id is the positive button label picked in onClick: to_buy sends the add request,
		// to_make_diamond opens MakeDiamondActivity, and any other id is ignored.
		switch (actionResId) {
			case R.string.to_buy:
				activity.requestAddMission();
				break;
			case R.string.to_make_diamond:
				activity.startActivity(new Intent(activity, MakeDiamondActivity.class));
				break;
			default:
				break;
		}
	}
	
	/**
	 * Reached both from onCreate when the session already holds the mission and after a successful
	 * code 8 response, so the button is enabled again with the finished label.
	 */
	private void markDownloadFinished() {
		clearAddMissionIcon();
		addMissionText.setText(R.string.mission_details_download_finish);
		addMissionLayout.setEnabled(true);
	}
	
	private void clearAddMissionIcon() {
		// Only paid missions were given the diamond icon, so free ones have nothing to clear.
		if (!isFree)
			addMissionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}
	
	/**
	 * The label and disabled state are set before the request goes out so the button cannot be
	 * pressed twice while it is in flight; if building the JSON throws, the button is left
	 * disabled with the downloading label.
	 */
	final void requestAddMission() {
		JSONObject json = new JSONObject();
		try {
			clearAddMissionIcon();
			addMissionText.setText(R.string.downloading_dots);
			addMissionLayout.setEnabled(false);
			json.put("token", UserSession.getInstance().getToken());
			json.put("map_id", mission.getId());
			// Code 8 is the key that handleResponse switches on to recognise this reply.
			sendRequest(json, 8);
			// 完成处理在handleResponse里
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final void handleResponse(Request volleyRequest,
									 JSONObject response) {
		super.handleResponse(volleyRequest, response);
		if (response != null) {
			// Only code 8 is handled, and a null response is ignored, which leaves the button
			// disabled.
			switch (volleyRequest.getCode()) {
				case 8:
					mission.loadChapterList(response.optJSONArray("chapters"));
					mission.setUrl(response.optString("map_url"));
					mission.setAllRank(response.optInt("all_rank"));
					// Once registered, hasPosition returns true for this id, so the next click in
					// onClick opens the map instead of adding again.
					UserSession.getInstance().addPosition(mission, true);
					// The diamond balance is replaced only when the server includes it in the
					// reply.
					if (response.has("crystals"))
						UserSession.getInstance().setCrystals(response.optInt("crystals"));
					showToast(R.string.mission_add_success);
					markDownloadFinished();
					break;
			}
		}
	}
	
	@Override
	protected final void onSetup() {
		// Acts only on a disabled button, such as one left in the downloading state: price above 0
		// restores the buy label with the theme's diamond icon, otherwise the plain add label,
		// then re-enables it.
		if (!addMissionLayout.isEnabled()) {
			if (mission.getPrice() > 0) {
				addMissionText.setText(
						getString(R.string.buy_mission, mission.getPrice()));
				TypedValue diamondIcon = new TypedValue();
				getTheme().resolveAttribute(R.attr.iconDiamond, diamondIcon,
						true);
				addMissionText.setCompoundDrawablesWithIntrinsicBounds(
						diamondIcon.resourceId, 0, 0, 0);
			} else
				addMissionText.setText(R.string.add_mission);
			addMissionLayout.setEnabled(true);
		}
	}
	
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.layout_add_mission:
				// A held mission opens MissionMapActivity with its id and closes this screen.
				if (UserSession.getInstance().hasPosition(mission.getId())) {
					MobclickAgent.onEvent(this, "OpenMissionButton");
					Intent i = new Intent(this, MissionMapActivity.class);
					i.putExtra("MISSION_ID", mission.getId());
					startActivity(i);
					finish();
				} else {
					MobclickAgent.onEvent(this, "DetailsAddMissionButton");
					if (isFree)
						requestAddMission();
					else {
						int crystals = UserSession.getInstance().getCrystals();
						int positiveResId;
						// Example: price 30 with 20 crystals gives to_make_diamond, while 30
						// crystals gives to_buy; the dialog text is filled with the price and the
						// current balance.
						if (mission.getPrice() > crystals)
							positiveResId = R.string.to_make_diamond;
						else
							positiveResId = R.string.to_buy;
						// The listener is handed the same positiveResId so that onDialogAction can
						// tell which action the button stands for.
						showOptionsDialog(0, String.format(
								getString(R.string.spent_diamond_buy_mission),
								mission.getPrice(), crystals),
								positiveResId, R.string.to_next_time,
								new MissionDetailsDeleteListener(this, positiveResId),
								null);
					}
				}
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mission_details);
		Intent intent = getIntent();
		String missionInfo = intent.getStringExtra("MISSION_DETAILS");
		try {
			mission = new ExamInfo(new JSONObject(missionInfo));
			if (mission.getPrice() == 0) isFree = true;
		} catch (Exception e) {
			e.printStackTrace();
			// A missing or malformed extra ends setup here, so no title, pager or buttons are
			// configured.
			return;
		}
		initTitleBar();
		((CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar)).setTitleEnabled(true);
		setActionBarTitle(mission.getName());
		enableHomeUp();
		priceText = (TextView) findViewById(R.id.price);
		addMissionText = (TextView) findViewById(R.id.tv_add_mission);
		addMissionLayout = (RelativeLayout) findViewById(R.id.layout_add_mission);
		QViewPager mViewPager = (QViewPager) findViewById(R.id.detail_viewpager);
		MainPagerAdapter mPagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        TypedValue colorValue = new TypedValue();
		getTheme().resolveAttribute(R.attr.bgIndicator, colorValue, true);
		tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, colorValue.resourceId));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.mission_introduction));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.level_setting)); 
        tabLayout.setupWithViewPager(mViewPager);
        
        UserSession userSession = UserSession.getInstance();
        TypedValue tempColorVal = new TypedValue();
        // Held missions show the finished button and a green added price label, paid ones show the
        // price with the diamond icon on both button and price, and free ones only set the price
        // label to free.
        if (userSession.hasPosition(mission.getId())) {
        	markDownloadFinished();
        	getTheme().resolveAttribute(R.attr.textColorFontGreen, tempColorVal, true);
    		priceText.setTextColor(ContextCompat.getColor(this, tempColorVal.resourceId));
    		getTheme().resolveAttribute(R.attr.iconBuyed, tempColorVal, true);
    		priceText.setCompoundDrawablesWithIntrinsicBounds(tempColorVal.resourceId, 0, 0, 0);
    		priceText.setText(R.string.added);
        } else if (!isFree) {
			addMissionText.setText(getString(R.string.buy_mission,
					mission.getPrice()));
			// The same resolved diamond icon is reused for the price label below.
			getTheme().resolveAttribute(R.attr.iconDiamond,
					tempColorVal, true);
			// 文字按钮变成钻石按钮
			addMissionText.setCompoundDrawablesWithIntrinsicBounds(
					tempColorVal.resourceId, 0, 0, 0);
			addMissionLayout.setEnabled(true);
			priceText.setText(String.valueOf(mission.getPrice()));
			priceText.setCompoundDrawablesWithIntrinsicBounds(
					tempColorVal.resourceId, 0, 0, 0);
		} else priceText.setText(R.string.free);
		((TextView) findViewById(R.id.people)).setText(getString(
				R.string.mission_people_number, mission.getPeopleText()));
		((TextView) findViewById(R.id.sub_title)).setText(
				mission.getExam() + ExamInfo.join(mission.getTestTypes()) + "-"
						+ mission.getTagsJoined());
		if (nightMode)
			findViewById(R.id.title_image).setBackgroundColor(
					ContextCompat.getColor(this, R.color.bg_night_3));
	}
	
	@Override
	public void onResponse(Request volleyRequest, Object response) {
		// Every response here is treated as a JSON object before the shared handler runs.
		handleResponse(volleyRequest, (JSONObject) response);
	}
	
}
