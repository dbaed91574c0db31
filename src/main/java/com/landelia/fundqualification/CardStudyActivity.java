/*
 * Shows a list of study cards for either a course or a map and knowledge pair, and lets the user
 * open a card or buy it with crystals first. A click stores the card's position and price. Free or
 * paid cards go through a one-time ad fetch (code 304) and then open the detail screen. Other
 * cards wait for the code-16 response, which refreshes the user's crystal count and shows a
 * confirm dialog. Confirming either buys the card (code 202) or leads to the crystal-earning
 * screen. All responses arrive in handleResponse and are routed by request code.
 */
package com.landelia.fundqualification;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.adapter.StudyCardAdapter;
import com.landelia.fundqualification.dialog.ConfirmCallback;
import com.landelia.fundqualification.dialog.ConfirmDialog;
import com.landelia.fundqualification.model.SubjectOrder;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.util.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardStudyActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, ConfirmCallback {

	/**
	 * Request code for the detail screen; onActivityResult refreshes the rows on any return,
	 * whatever the result code.
	 */
	private static final int REQUEST_DETAIL = 10;

	private int missionId;
	private int knowledgeId;
	private int courseId;
	private boolean isCourse;

	private List materials;

	private StudyCardAdapter adapter;
	private ListView listView;

	private ConfirmDialog dialog;

	/**
	 * Position of the last clicked row; openCardDetail, the code-202 handler and onConfirm all
	 * read the card at this index.
	 */
	private int selectedPosition;

	private int cost;
	/**
	 * Set in the code-16 handler and read by onConfirm to choose between buying and earning
	 * crystals.
	 */
	private boolean canAfford;

	/**
	 * Cached first ad object; once set, later opens skip the ad request.
	 */
	private String adJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_card);
		initTitleBar();
		enableHomeUp();

		missionId = getIntent().getIntExtra("MISSION_ID", 0);
		knowledgeId = getIntent().getIntExtra("KNOWLEDGE_ID", 0);

		courseId = getIntent().getIntExtra("INTENT_COURSE_ID", 0);
		// A missing course extra defaults to 0, so the map and knowledge ids are sent instead.
		isCourse = courseId != 0;

		loadCardList();

		listView = (ListView) findViewById(R.id.listview);
		adapter = new StudyCardAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// The rows are filled again in the code-30 handler once the request started above returns.
		adapter.setItems(materials);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch (requestCode) {
	    case REQUEST_DETAIL:
	    	adapter.notifyDataSetChanged();
	    	break;
	    }
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_reload:
			MobclickAgent.onEvent(this, "CardListButtonReload");
			loadCardList();
			break;
		}
	}

	private void loadCardList() {
		JSONObject json = new JSONObject();
		try {
			json.put("token", UserSession.getInstance().getToken());
			if (isCourse) {
				json.put("course_id", courseId);
			} else {
				json.put("map_id", missionId);
				json.put("knowledge_id", knowledgeId);
			}
			CodedJsonObjectRequest request = new CodedJsonObjectRequest(
					Request.Method.POST, 30, json, this, this);
			showLoading(request);
			RequestManager.getInstance().add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void openCardDetail() {
		MobclickAgent.onEvent(this, "ToCardDetail");

		Intent intent = new Intent(this, CardDetailActivity.class);
		intent.putExtra("MATERIAL_ID", ((SubjectOrder) adapter.getItem(selectedPosition)).getId());
		intent.putExtra("INTENT_AD", adJson);
		startActivityForResult(intent, REQUEST_DETAIL);
	}

	private void loadAdThenOpenDetail() {
		// If the ad response had no ads, adJson stays empty, so the next open requests ads again.
		if (TextUtils.isEmpty(adJson)) {
			try {
				JSONObject json = new JSONObject();
				json.put("target", "material");
				json.put("token", UserSession.getInstance().getToken());
				sendRequest(json, 304);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			openCardDetail();
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		selectedPosition = position;

		SubjectOrder order = (SubjectOrder) adapter.getItem(position);
		// Kept for the affordability check when the code-16 response arrives.
		cost = order.getPrice();

		// Free or already bought cards open directly; otherwise ask to buy first
		if (cost == 0 || order.getPaid() > 0) {
			loadAdThenOpenDetail();
		} else {
			sendTokenRequest();
		}
	}

	@Override
	public void onResponse(Request request, Object response) {
		handleResponse(request, (JSONObject) response);
	}

	@Override
	public final void handleResponse(Request request, JSONObject response) {
		super.handleResponse(request, response);

		switch (request.getCode()) {
		case 16:
			UserSession.getInstance().saveUserInfo(response);
			MobclickAgent.onEvent(this, "BuyCardDialogShow");

			int crystals = UserSession.getInstance().getCrystals();

			// Example: 50 crystals and a cost of 30 gives true (buy prompt); 20 crystals gives
			// false (earn-crystals prompt).
			canAfford = crystals >= cost;

			FragmentManager fm = getFragmentManager();
			// Skips showing a second dialog while one tagged "dialog" is still attached.
			if (fm.findFragmentByTag("dialog") == null) {
				dialog = new ConfirmDialog();
				Bundle args = new Bundle();
				args.putString("TITLE_RES_ID", "");
				if (canAfford) {
					args.putString("MESSAGE_RES_ID", getString(R.string.achieve_study_card, cost, crystals));
					args.putInt("NEG_RES_ID", R.string.to_next_time);
					args.putInt("POS_RES_ID", R.string.to_buy);
				} else {
					args.putString("MESSAGE_RES_ID", getString(R.string.achieve_is_not_enough, cost));
					args.putInt("NEG_RES_ID", R.string.to_next_time);
					args.putInt("POS_RES_ID", R.string.to_make_diamond);
				}
				dialog.setArguments(args);

				FragmentTransaction ft = fm.beginTransaction();
				ft.add(dialog, "dialog");
				// Unlike commit, this does not throw if the response arrives after the activity
				// state was saved.
				ft.commitAllowingStateLoss();
			}
			break;
		case 202:
			int balance = response.optInt("crystals");
			UserSession.getInstance().setCrystals(balance);

			((SubjectOrder) adapter.getItem(selectedPosition)).resetPrice(0);

			loadAdThenOpenDetail();
			break;
		case 30:
			// Replaced on each load; an empty or missing array leaves the adapter showing its
			// previous items.
			materials = new ArrayList<SubjectOrder>();
			JSONArray array = response.optJSONArray("materials");
			if (array == null || array.length() == 0) {
				showToast(R.string.materials_is_empty);
			} else {
				for (int i = 0; i < array.length(); i++) {
					try {
						JSONObject json = array.getJSONObject(i);
						SubjectOrder item = new SubjectOrder(json);
						// The remark is the 1-based index in the response, e.g. the third entry
						// gets "3"; a row that fails to parse is skipped, leaving a gap in the
						// numbering.
						item.setRemark(String.valueOf(i + 1));
						materials.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				adapter.setItems(materials);
				adapter.notifyDataSetChanged();
			}
			break;
		case 304:
			JSONArray ads = response.optJSONArray("ads");
			if (ads != null && ads.length() > 0) {
				// Only the first ad is kept, as a JSON string passed to the detail screen.
				adJson = ads.optJSONObject(0).toString();
			}
			// The detail screen opens whether or not an ad came back.
			openCardDetail();
			break;
		}
	}

	@Override
	public void onErrorResponse(Request request, VolleyError error) {
		super.onErrorResponse(request, error);
		switch (request.getCode()) {
		case 30:
			// Only a failed list load changes the view, showing the failure empty view in place of
			// the rows.
			listView.setEmptyView(findViewById(R.id.empty_view_fail));
			break;
		}
	}

	@Override
	public final void onConfirm() {
		if (canAfford) {
			if (!RequestManager.isNetworkAvailable()) {
				// Without a network the purchase is dropped and the dialog closed, so the user
				// must click the card again.
				dialog.dismiss();
				showNoNetworkToast();
				return;
			}

			MobclickAgent.onEvent(this, "BuyCardDialogYes");

			int orderItemId = ((SubjectOrder) adapter.getItem(selectedPosition)).getId();

			JSONObject json = new JSONObject();
			try {
				json.put("token", UserSession.getInstance().getToken());
				json.put("material_id", orderItemId);
				// The buy request's code 202 routes its response to the handler that updates
				// crystals and unlocks the card.
				CodedJsonObjectRequest request = new CodedJsonObjectRequest(202, json, this, this);
				showLoading(request);
				RequestManager.getInstance().add(request);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			MobclickAgent.onEvent(this, "BuyCardToMakeDiamond");
			startActivity(new Intent(this, MakeDiamondActivity.class));
		}
	}

}
