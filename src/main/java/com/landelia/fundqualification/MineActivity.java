/*
 * Profile screen showing the user's name, gender icon, photo, days since joining, mission count,
 * total stars, crystal count and number of favorite questions. onCreate fills most of these from
 * UserSession. The favorites count comes from a request with code 20 when the network is
 * available, handled in handleResponse, or otherwise from MissionDatabase by summing favorite
 * questions per map. Results from child screens refresh the photo, profile or count through
 * onActivityResult, and onRestart re-reads the crystal count.
 */
package com.landelia.fundqualification;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.zip.ZipUtil;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.MapSummary;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.storage.CacheManager;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.view.RoundImageView;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineActivity extends BaseActivity {
	private UserSession userInfo;
	private RoundImageView photoView;
	/**
	 * Positions held in the session; each ExamInfo adds its total stars to starCount.
	 */
	private List missions;
	private int starCount;
	private int daysSinceJoin;

	/**
	 * Total favorite questions; a value of 0 stops the favorites list from opening.
	 */
	private int collectionCount;

	/**
	 * Both gender icons are resolved from the current theme's attributes, so the icon follows the
	 * active theme, and isMale picks between them.
	 */
	private void refreshProfile() {
		((TextView) findViewById(R.id.mine_nick_name)).setText(userInfo
				.getUsername());
		TypedValue iconGenderMale = new TypedValue();
		TypedValue iconGenderFemale = new TypedValue();
		getTheme().resolveAttribute(R.attr.iconMyGenderMale, iconGenderMale,
				true);
		getTheme().resolveAttribute(R.attr.iconMyGenderFemale, iconGenderFemale,
				true);
		((ImageView) findViewById(R.id.ic_gender))
				.setBackgroundResource(userInfo.isMale() ? iconGenderMale.resourceId
						: iconGenderFemale.resourceId);

	}

	private void loadCollectionCount() {
		// Online path: the request is marked cacheable and told to read the cache only when the
		// network check reports no connection.
		if (RequestManager.isNetworkAvailable()) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("token", UserSession.getInstance().getToken());
				CodedJsonObjectRequest postRequest = new CodedJsonObjectRequest(
						20, jsonObject, this, this);
				postRequest.setShouldCache(true);
				postRequest.setShouldUseCache(!RequestManager
						.isNetworkAvailable());
				RequestManager.getInstance().add(postRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Offline path: the count adds, for each favorite map, the number of favorite
			// questions loaded for its map id and count. For example, maps with 3 and 5 questions
			// give 8.
			MissionDatabase missionDatabase = MissionDatabase.getInstance();
			List<MapSummary> mapSummaries = missionDatabase.loadFavoriteMissions();
			int number = 0;
			MapSummary mapSummary;
			for (Iterator iterator = mapSummaries.iterator(); iterator
					.hasNext();) {
				mapSummary = (MapSummary) iterator.next();
				MissionDatabase database = MissionDatabase
						.getInstance();
				number = database.loadFavoriteQuestions(
						mapSummary.getMapId(), mapSummary.getCount()).size()
						+ number;
			}
			this.collectionCount = number;
			showCollectionCount();
		}
	}

	private void showCollectionCount() {
		((TextView) findViewById(R.id.question_collections))
				.setText(getString(R.string.mission_info_collection_number,
						collectionCount));
	}

	@Override
	public final void handleResponse(Request request, JSONObject jsonObject) {
		// The count is reset to 0, then each favorites entry adds its question_number; optInt
		// yields 0 when that field is missing. A bad entry is printed and skipped.
		switch (request.getCode()) {
		case 20:
			JSONArray jsonArray = jsonObject.optJSONArray("favorites");
			this.collectionCount = 0;
			for (int position = 0; position < jsonArray.length(); position++) {
				try {
					jsonObject = jsonArray.getJSONObject(position);
					collectionCount += jsonObject.optInt("question_number");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			showCollectionCount();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 4 reads the cached bytes for the photo URL, decodes them with ZipUtil, and passes
		// RESULT_OK up to this activity's caller. Code 15 has no break, so returning from user
		// info refreshes the profile and then reloads the count like code 16. Neither 15 nor 16
		// checks resultCode.
		switch (requestCode) {
		case 4:
			if (Activity.RESULT_OK == resultCode) {
				byte[] bytes = CacheManager.getInstance().get(
						UserSession.getInstance().getPhotoUrl());
				if (bytes != null) {
					Bitmap bitmap = ZipUtil.decodeBitmapSafely(bytes, 0,
							bytes.length, null);
					photoView.setBitmap(bitmap);
				}
				setResult(Activity.RESULT_OK);
			}
			break;
		case 15:
			refreshProfile();
		case 16:
			loadCollectionCount();
			break;
		}
	}

	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.my_photo:
			// A photo tap shows the choose_photo_option items, and ScalePhotoChoiceListener
			// handles the choice.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					this);
			builder.setItems(R.array.choose_photo_option,
					new ScalePhotoChoiceListener(this));
			builder.create().show();
			break;
		case R.id.mine_nick_name:
			MobclickAgent.onEvent(this, "ToUserInfo");
			intent = new Intent();
			intent.setClass(this, UserInfoActivity.class);
			startActivityForResult(intent, 15);
			break;
		case R.id.make_diamond:
			// Earning diamonds needs the network; when offline, a toast is shown instead of
			// opening the screen.
			if (!RequestManager.isNetworkAvailable()) {
				showNoNetworkToast();
				break;
			}
			MobclickAgent.onEvent(this, "ToMakeDiamond");
			intent = new Intent(this, MakeDiamondActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_collection:
			// The favorites list opens only when the count is above zero. It uses request code 16,
			// so returning reloads the count.
			if (this.collectionCount > 0) {
				MobclickAgent.onEvent(this, "ToFavoritesList");
				intent = new Intent();
				intent.setClass(this, FavoritesListActivity.class);
				startActivityForResult(intent, 16);
			} else {
				showToast(R.string.no_collection);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		userInfo = UserSession.getInstance();
		initToolbar();

		CollapsingToolbarLayout titleLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
		titleLayout.setTitleEnabled(false);
		photoView = (RoundImageView) findViewById(R.id.my_photo);
		photoView.setBorderColor(Color.WHITE);
		// 收藏
		loadCollectionCount();
		missions = UserSession.getInstance().getPositions();
		// Current time in seconds minus create_time, treated as seconds; optLong gives 0 when the
		// field is missing. Dividing by 3600 and then 24 keeps whole days, so 90000 seconds shows
		// 1.
		long registerDate = System.currentTimeMillis() / 1000L
				- UserSession.getInstance().getUser().optLong("create_time");
		starCount = 0;
		daysSinceJoin = ((int) ((registerDate / 3600 / 24)));
		// A null positions list leaves starCount at 0.
		if (missions != null) {
			for (int position = 0; position < missions.size(); position++) {
				starCount += ((ExamInfo) missions.get(position)).getTotalStar();
			}
		}
		refreshProfile();
		((TextView) findViewById(R.id.text_days)).setText(String
				.valueOf(daysSinceJoin));
		((TextView) findViewById(R.id.text_missions)).setText(String
				.valueOf(UserSession.getInstance().getPositions().size()));
		((TextView) findViewById(R.id.text_stars)).setText(String
				.valueOf(starCount));
		((TextView) findViewById(R.id.diamond_count)).setText(String
				.valueOf(UserSession.getInstance().getCrystals()));

		String photoUrl = UserSession.getInstance().getPhotoUrl();
		// The default head image is set first (the night variant when nightMode is on) and is
		// replaced only when a photo URL is present.
		photoView.setBitmap(BitmapFactory.decodeResource(getResources(),
				(nightMode ? R.drawable.head_big_night : R.drawable.head_big)));
		if (!TextUtils.isEmpty(photoUrl)) {
			photoView.setImageUrl(UserSession.getInstance().getPhotoUrl());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_mine, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case R.id.mine_setting:
			MobclickAgent.onEvent(this, "MineToSetting");
			intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * The label is re-read on restart because other screens, such as MakeDiamondActivity through
	 * updateDiamondCount, change the crystal count stored in UserSession.
	 */
	@Override
	protected void onRestart() {
		((TextView) findViewById(R.id.diamond_count)).setText(String
				.valueOf(UserSession.getInstance().getCrystals()));
		super.onRestart();
	}

}
