/*
 * Lists the practice exam papers for one mission, either real papers or simulations depending on
 * the IS_REAL extra, and lets the user filter them by area and segment. loadExams queues request
 * 33 when the network is up, and otherwise reads stored exams from DbStore. On both paths each
 * exam passes through collectFilterOptions, which grows the area and segment option lists. The two
 * filter popups share one ScreeningAdapter, which bindFilterOptions refills before each showing
 * according to filteringArea; onClick sets that flag before calling togglePopup. handleResponse
 * also handles codes 102 and 106, which this class does not request itself, to save or start
 * questions and to show results.
 */
package com.landelia.fundqualification;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.adapter.PaperPracticeAdapter;
import com.landelia.fundqualification.adapter.ScreeningAdapter;
import com.landelia.fundqualification.model.ExamRecord;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.DbStore;
import com.landelia.fundqualification.util.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaperPracticeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    PopupWindow areaPopup;
    PopupWindow segmentPopup;
    /**
     * True while the area filter is the one being opened. It decides which option list, selected
     * index, popup field and arrow icon the popup helpers use.
     */
    boolean filteringArea;
    /**
     * Set from outside through setDownloading. When true, a 102 response only shows a completion
     * toast instead of starting the exercise.
     */
    private boolean downloading;
    private boolean isReal;
    /**
     * Distinct area names in first-seen order, headed by the all-province entry that loadExams
     * adds. Duplicates are skipped with contains, so each check scans the whole list.
     */
    private ArrayList areas;
    private ArrayList segments;
    private ListView listView;
    private List exams;
    private int missionId;
    PaperPracticeAdapter adapter = null;
    /**
     * Together with lastPosition, records whether the last tapped row is currently open.
     */
    private boolean expanded = false;
    /**
     * -1 means no row has been tapped yet, so the first tap always takes the expand path.
     */
    private int lastPosition = -1;
    ScreeningAdapter screeningAdapter = null;
    /**
     * Selected option positions handed to the screening adapter whenever a popup is bound; both
     * start at the first option.
     */
    int selectedAreaIndex = 0;
    int selectedSegmentIndex = 0;
    TextView filterText1 = null;
    TextView filterText2 = null;
    /**
     * One listener shared by the list views of both filter popups.
     */
    private AdapterView.OnItemClickListener optionItemClickListener = new OptionItemClickListener(this);

    @Override
    public void onResume() {
        super.onResume();
        // The title depends on IS_REAL and is set on every resume, not only at creation.
        setTitleRes(this.isReal ? R.string.title_activity_exam_exercise : R.string.regular_simulation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_practice);
        // IS_REAL defaults to true, so an intent without it shows real papers.
        this.isReal = getIntent().getBooleanExtra("IS_REAL", true);
        this.filterText1 = (TextView) findViewById(R.id.text1);
        this.filterText2 = (TextView) findViewById(R.id.text2);
        this.missionId = getIntent().getIntExtra("MISSION_ID", 0);
        initTitleBar();
        enableHomeUp();
        // The filter bar is made visible only when the mission's exam equals the teacher
        // recruitment string; otherwise its layout default applies.
        if (UserSession.getInstance().findPosition(this.missionId).getExam().equals(getString(R.string.teacher_recruitment))) {
            findViewById(R.id.filter).setVisibility(View.VISIBLE);
        }
        // The lists must exist before loadExams, which adds the all entries to them and fills
        // them.
        this.exams = new ArrayList();
        this.areas = new ArrayList();
        this.segments = new ArrayList();
        this.listView = (ListView) findViewById(R.id.listview);
        this.listView.setOnItemClickListener(this);
        this.adapter = new PaperPracticeAdapter(this, this.missionId);
        this.listView.setAdapter(this.adapter);
        loadExams();
    }

    /**
     * Dispatches the reload button and the two filter headers. Each filter branch records which
     * filter is active before toggling its popup.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_reload:
                MobclickAgent.onEvent(this, "PaperButtonReload");
                loadExams();
                return;
            case R.id.filter1:
                MobclickAgent.onEvent(this, "PaperProvinceScreen");
                // Must be set before togglePopup, because bindFilterOptions and setFilterArrowIcon
                // both read it.
                this.filteringArea = true;
                togglePopup(v, this.areaPopup);
                return;
            case R.id.filter2:
                MobclickAgent.onEvent(this, "PaperTypeScreen");
                this.filteringArea = false;
                togglePopup(v, this.segmentPopup);
                return;
            default:
                return;
        }
    }

    /**
     * Creates the popup on first use, shows it when it is hidden, and dismisses it when it is
     * showing. On first use popupWindow is null. bindFilterOptions then stores the new window in
     * areaPopup or segmentPopup, so later calls take the second branch. Creating either popup
     * replaces screeningAdapter, which is why the second branch reattaches the current adapter to
     * that popup's list.
     */
    @SuppressLint({"InflateParams"})
    private void togglePopup(View anchor, PopupWindow popupWindow) {
        if (popupWindow == null) {
            final PopupWindow window = new PopupWindow(getApplicationContext());
            window.setFocusable(true);
            // PopupWindow needs a background drawable to react to outside touches and the back key
            // on older platform releases.
            window.setBackgroundDrawable(new BitmapDrawable());
            View view = getLayoutInflater().inflate(R.layout.popupwindow_screening_add_mission, null);
            window.setOnDismissListener(new PopupDismissListener(this));
            window.setContentView(view);
            ListView myListView = (ListView) view.findViewById(R.id.listview);
            myListView.setOnItemClickListener(this.optionItemClickListener);
            this.screeningAdapter = new ScreeningAdapter(this);
            view.setOnTouchListener(new PopupTouchDismissListener(this, window));
            // Runs before setAdapter so the adapter already holds the right items and selection
            // when the list binds to it.
            bindFilterOptions(window);
            myListView.setAdapter(this.screeningAdapter);
            this.screeningAdapter.notifyDataSetChanged();
            // The popup covers the screen below the anchor.
            window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            window.showAsDropDown(anchor);
        } else if (!popupWindow.isShowing()) {
            bindFilterOptions(popupWindow);
            ((ListView) popupWindow.getContentView().findViewById(R.id.listview)).setAdapter(this.screeningAdapter);
            this.screeningAdapter.notifyDataSetChanged();
            popupWindow.showAsDropDown(anchor);
        } else {
            // Returns early so the arrow is not switched to the opened icon.
            popupWindow.dismiss();
            return;
        }
        // Both show paths end here: the themed green triangle is applied to the arrow of whichever
        // filter filteringArea names.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.iconMoreGreenTriangle, typedValue, true);
        setFilterArrowIcon(typedValue.resourceId);
    }

    // Fills the shared screening adapter with the options of the filter being opened
    private void bindFilterOptions(PopupWindow popupWindow) {
        // Storing the window back into its field is how togglePopup's null check later finds an
        // existing popup.
        if (this.filteringArea) {
            this.screeningAdapter.setSelectedPosition(this.selectedAreaIndex);
            this.screeningAdapter.setItems(this.areas);
            this.areaPopup = popupWindow;
            return;
        }
        this.screeningAdapter.setSelectedPosition(this.selectedSegmentIndex);
        this.screeningAdapter.setItems(this.segments);
        this.segmentPopup = popupWindow;
    }

    /**
     * Adds the exam's area and segment only if they are not present yet. For example, exams with
     * areas A, B, A give [all, A, B] once loadExams has added the all entry.
     */
    private void collectFilterOptions(ExamRecord exam) {
        if (!this.areas.contains(exam.getArea())) {
            this.areas.add(exam.getArea());
        }
        if (!this.segments.contains(exam.getSegment())) {
            this.segments.add(exam.getSegment());
        }
    }

    /**
     * Uses ic_more1 for the area filter and ic_more2 for the segment filter, as selected by
     * filteringArea.
     */
    final void setFilterArrowIcon(int id) {
        if (this.filteringArea) {
            ((ImageView) findViewById(R.id.ic_more1)).setImageResource(id);
        } else {
            ((ImageView) findViewById(R.id.ic_more2)).setImageResource(id);
        }
    }

    /**
     * Puts the all options at the head of both lists, then loads exams online or offline. The
     * contains checks stop repeated reloads from adding the all entries twice. Online, it returns
     * right after queuing request 33, so the list fills later in handleResponse; a JSON error only
     * prints a trace.
     */
    private void loadExams() {
        if (!this.segments.contains(getString(R.string.all_type))) {
            this.segments.add(getString(R.string.all_type));
        }
        if (!this.areas.contains(getString(R.string.all_province))) {
            this.areas.add(getString(R.string.all_province));
        }
        if (RequestManager.isNetworkAvailable()) {
            JSONObject request = new JSONObject();
            try {
                request.put("token", UserSession.getInstance().getToken());
                request.put("is_real", this.isReal);
                request.put("map_id", this.missionId);
                sendRequest(request, 33);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        // offline: fall back to the locally stored exams
        showNoNetworkToast();
        DbStore.getInstance();
        List<ExamRecord> exams = DbStore.findExamsByMission(this.missionId, this.isReal);
        // A null result leaves the list and the filter options as they were.
        if (exams != null) {
            // Offline exams go straight to the adapter and not into this.exams, which keeps
            // whatever the last online load put there.
            this.adapter.setItems(exams);
            this.adapter.setExams(exams);
            this.adapter.notifyDataSetChanged();
            for (ExamRecord exam : exams) {
                collectFilterOptions(exam);
            }
        }
    }

    @Override
    public final void handleResponse(Request request, JSONObject response) {
        super.handleResponse(request, response);
        switch (request.getCode()) {
            case 33:
                try {
                    // The exam list is rebuilt from scratch, but the area and segment lists only
                    // grow, so options from earlier loads remain.
                    JSONArray array = response.getJSONArray("exams");
                    this.exams.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        ExamRecord exam = new ExamRecord(object);
                        collectFilterOptions(exam);
                        this.exams.add(exam);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.adapter.setItems(this.exams);
                this.adapter.setExams(this.exams);
                this.adapter.notifyDataSetChanged();
                // Hides the failure view that onErrorResponse may have shown for an earlier
                // attempt.
                findViewById(R.id.empty_view_fail).setVisibility(View.GONE);
                // The plain empty view is attached only when no exams arrived.
                if (this.adapter.getCount() == 0) {
                    this.listView.setEmptyView(findViewById(R.id.empty_view));
                    return;
                }
                return;
            case 102:
                // Questions are saved to the adapter only for real papers.
                if (this.isReal) {
                    this.adapter.saveQuestions(response);
                    this.adapter.notifyDataSetChanged();
                }
                // With downloading set, the exercise is not started. Otherwise the questions array
                // is passed on as a JSON string.
                if (this.downloading) {
                    showToast(R.string.download_completed);
                    return;
                } else {
                    this.adapter.startExamExercise(response.optJSONArray("questions").toString());
                    return;
                }
            case 106:
                // With no questions array nothing happens. With one, images are downloaded,
                // real-paper results are cached and saved, and the result is shown.
                JSONArray questions = response.optJSONArray("questions");
                if (questions != null) {
                    AppUtils.downloadImages(questions.toString());
                    if (this.isReal) {
                        this.adapter.cacheExamResult(response);
                        this.adapter.saveQuestions(response);
                    }
                    this.adapter.showExamResult(response, response.optJSONArray("questions"));
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (this.adapter == null) {
            return;
        }
        int examId = intent.getIntExtra("INTENT_EXAM_ID", 0);
        for (int i = 0; i < this.adapter.getCount(); i++) {
            if (((ExamRecord) this.adapter.getItem(i)).getExamId() == examId) {
                ((ExamRecord) this.adapter.getItem(i)).setFinished(1);
                break;
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onResponse(Request request, Object result) {
        handleResponse(request, (JSONObject) result);
    }

    public final void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    @Override
    public void onErrorResponse(Request request, VolleyError error) {
        switch (request.getCode()) {
            case 33:
                TypedValue attrValue = new TypedValue();
                getTheme().resolveAttribute(R.attr.bgColorWhite, attrValue, true);
                findViewById(R.id.empty_view_fail).setBackgroundResource(attrValue.resourceId);
                findViewById(R.id.empty_view_fail).setVisibility(View.VISIBLE);
                break;
        }
        super.onErrorResponse(request, error);
    }

    // Tapping the expanded item again collapses it; any other tap expands the tapped item
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.lastPosition == position && this.expanded) {
            this.adapter.setSelection(-1, true);
            this.expanded = false;
        } else {
            this.adapter.setSelection(position, this.lastPosition == position && this.expanded);
            this.expanded = true;
        }
        // Updated on both paths so the next tap compares against this row. For example, tapping
        // row 2 expands it, tapping it again collapses it, and a third tap expands it again.
        this.lastPosition = position;
        this.adapter.notifyDataSetChanged();
    }
}
