/*
 * Shows the levels of one chapter in a ViewPager and lets the user study a level, challenge it, or
 * pay crystals to skip it. A challenge gets its questions from the server (request code 10) or,
 * when offline, from the local MissionDatabase. startChallenge then hands the questions to
 * ChallengeActivity. The level id that activity returns is kept in returnedLevelId, and onRestart
 * uses it to move the pager, even into a later chapter. Skipping runs through three steps: a code
 * 16 response opens a ConfirmDialog, onConfirm sends code 34, and the code 34 response unlocks and
 * saves the level. Chapters whose first level has type 3 are courses: they are paged by course
 * date and a Timer runs LevelVersionCheckTask every 60 seconds.
 */
package com.landelia.fundqualification;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.adapter.LevelPagerAdapter;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.dialog.ConfirmCallback;
import com.landelia.fundqualification.dialog.ConfirmDialog;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.LevelGroup;
import com.landelia.fundqualification.model.LevelInfo;
import com.landelia.fundqualification.model.QuestionAnswer;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.util.AppUtils;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.util.ServerClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class LevelListActivity extends BaseActivity implements ConfirmCallback {

    private LevelGroup chapter;
    private ExamInfo mission;
    private int missionId;
    private int chapterId;
    private LevelInfo currentLevel;
    LevelPagerAdapter adapter;
    private int levelId;
    private int knowledgeId;
    /**
     * Level id sent back by ChallengeActivity through onActivityResult. It stays 0 until then, and
     * onRestart acts on it only when it is greater than levelId.
     */
    private int returnedLevelId = 0;
    /**
     * Set from the crystal count in the code 16 response and read in onConfirm. It tells which
     * version of the skip dialog was shown, so the positive button means either skip or earn
     * diamonds.
     */
    private boolean canSkip;
    /**
     * Course-mode page index. restoreCurrentPage changes it only when today falls inside the
     * chapter's course dates, so otherwise it keeps its last value.
     */
    private int currentIndex;
    private ConfirmDialog skipDialog;
    private ViewPager.OnPageChangeListener pageListener = new LevelPageChangeListener(this);
    private boolean isCourse;
    private Timer timer;
    private TimerTask pollTask;
    /**
     * Start of the server day, taken in onCreate for course chapters only.
     */
    long serverTime;
    private ViewPager pager;

    @Override
    protected void onDestroy() {
        // The timer is cancelled and nulled so LevelVersionCheckTask stops running every 60
        // seconds once the activity is gone.
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
        }
        Log.v("LevelListActivity", "Destroyed");
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public final void onConfirm() {
        // The positive button of the skip dialog lands here. canSkip was set when the dialog was
        // built, so it matches the buttons the user saw.
        if (canSkip) {
            if (!RequestManager.isNetworkAvailable()) {
                skipDialog.dismiss();
                showNoNetworkToast();
                return;
            }
            try {
                JSONObject data = new JSONObject();
                data.put("token", UserSession.getInstance().getToken());
                data.put("map_id", missionId);
                data.put("chapter_id", chapterId);
                data.put("level_id", levelId);
                // Code 34 skip request. levelId was set by onClick on the skip button, and the
                // code 34 branch of handleResponse unlocks currentLevel when the reply arrives.
                this.sendRequestWithListeners(data, 34, this, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            MobclickAgent.onEvent(this, "SkipLevelYes");
        } else {
            MobclickAgent.onEvent(this, "SkipLevelToMakeDiamond");
            Intent makeDiamondsIntent = new Intent(this, MakeDiamondActivity.class);
            startActivity(makeDiamondsIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 5:
                // Request code 5 is the one startChallenge uses. If the intent has no LEVEL_ID,
                // the current levelId is stored, which equals levelId and so does not trigger the
                // move in onRestart.
                if (data != null) {
                    returnedLevelId = data.getIntExtra("LEVEL_ID", levelId);
                }
                break;
        }
    }

    public void onClick(View view) {
        // The view's tag holds the level's index in chapter.getLevels(). currentLevel and levelId
        // are set before the switch because startChallenge, onConfirm and the code 34 response all
        // read them later.
        int index = (Integer) view.getTag();
        currentLevel = chapter.getLevels().get(index);
        levelId = currentLevel.getId();
        Intent intent = null;
        switch (view.getId()) {
            case R.id.button_skip:
                MobclickAgent.onEvent(this, "SkipLevelDialogShow");
                sendTokenRequest();
                break;
            case R.id.button_study:
                // Type 2 levels open the ranking list instead of study cards. In a course chapter,
                // cards are chosen by course id, otherwise by mission and knowledge id.
                if (currentLevel.getType() == 2) {
                    MobclickAgent.onEvent(this, "ToRankingList");
                    intent = new Intent(this, RankingListActivity.class);
                    intent.putExtra("MISSION_ID", missionId);
                    intent.putExtra("CHAPTER_ID", chapterId);
                    intent.putExtra("LEVEL_ID", levelId);
                } else {
                    MobclickAgent.onEvent(this, "ToStudyCard");
                    intent = new Intent(this, CardStudyActivity.class);
                    if (isCourse) {
                        intent.putExtra("INTENT_COURSE_ID", currentLevel.getCourseId());
                    } else {
                        intent.putExtra("MISSION_ID", missionId);
                        intent.putExtra("KNOWLEDGE_ID", currentLevel.getKnowledgeId());
                    }
                }
                startActivity(intent);
                break;
            case R.id.button_challenge:
                MobclickAgent.onEvent(this, "Challenge");
                knowledgeId = currentLevel.getKnowledgeId();
                LevelInfo info = currentLevel;
                try {
                    final JSONArray knowledgeIds = new JSONArray();
                    // Type 1 asks about its own knowledge point. Type 2 gathers the knowledge ids
                    // of every other non-type-2 level in the chapter, and any other type sends an
                    // empty array. For example, levels of types 1, 1, 2 with knowledge ids 7, 8, 9
                    // give [7, 8] when the type 2 level is challenged.
                    if (info.getType() == 1) {
                        knowledgeIds.put(info.getKnowledgeId());
                    } else if (info.getType() == 2) {
                        List<LevelInfo> levels = chapter.getLevels();
                        for (int i = 0; i < levels.size(); i++) {
                            if (levels.get(i).getType() != 2) {
                                knowledgeIds.put(levels.get(i).getKnowledgeId());
                            }
                        }
                    }
                    if (RequestManager.isNetworkAvailable()) {
                        JSONObject data = new JSONObject();
                        data.put("map_id", missionId);
                        data.put("knowledge_ids", knowledgeIds);
                        data.put("supported_version", 1);
                        data.put("question_types", this.mission.getQuestionTypes());
                        data.put("question_number", info.getQuestions());
                        data.put("token", UserSession.getInstance().getToken());
                        // Code 10 reply is passed straight to startChallenge by handleResponse.
                        this.sendRequest(data, 10);
                    } else {
                        // Offline: draw the questions from the local database
                        if (MissionDatabase.downloadedMapVersion(missionId) > 0) {
                            final JSONArray questions = MissionDatabase.getInstance().drawRandomQuestions(knowledgeIds, info.getQuestions(), mission.getQuestionTypes());
                            if (questions.length() > 0) {
                                final JSONObject challengeData = new JSONObject();
                                challengeData.put("questions", questions);
                                startChallenge(challengeData);
                            } else {
                                // A downloaded map that yields no questions is treated as broken.
                                // It is removed, the mission's current index is reset to -1, and a
                                // toast explains why.
                                MissionDatabase.removeDownloadedMission(missionId);
                                mission.setCurrentIndex(-1);
                                showToast(R.string.broken_offline_map);
                            }
                        } else {
                            showNoNetworkToast();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onResponse(Request request, Object result) {
        handleResponse(request, (JSONObject) result);
    }

    @Override
    public final void handleResponse(Request request, JSONObject result) {
        // Each branch handles the reply to one request code, and super.handleResponse still runs
        // afterwards for every code.
        switch (request.getCode()) {
            case 10:
                startChallenge(result);
                break;
            case 16: {
                UserSession.getInstance().saveUserInfo(result);
                FragmentManager fm = getFragmentManager();
                final int crystals = UserSession.getInstance().getCrystals();
                // Skipping a level costs 200 crystals
                canSkip = crystals >= 200;
                // The tag check stops a second skip dialog from stacking if the code 16 reply
                // arrives again while one is shown. commitAllowingStateLoss lets the dialog be
                // added even after the activity state has been saved.
                if (fm.findFragmentByTag("dialog") == null) {
                    skipDialog = new ConfirmDialog();
                    Bundle args = new Bundle();
                    args.putString("TITLE_RES_ID", "");

                    if (canSkip) {
                        args.putString("MESSAGE_RES_ID",
                                getString(R.string.skip_level_message, 200, crystals));
                        args.putInt("NEG_RES_ID", R.string.to_next_time);
                        args.putInt("POS_RES_ID", R.string.skip_level);
                    } else {
                        args.putString("MESSAGE_RES_ID",
                                getString(R.string.not_enough_skip_level_prompt, 200));
                        args.putInt("NEG_RES_ID", R.string.to_next_time);
                        args.putInt("POS_RES_ID", R.string.to_make_diamond);
                    }
                    skipDialog.setArguments(args);
                    FragmentTransaction trans = fm.beginTransaction();
                    trans.add(skipDialog, "dialog");
                    trans.commitAllowingStateLoss();
                }
            }
            break;
            case 34: {
                // The skip succeeded, so the level is unlocked and saved, and the mission's
                // current level moves to it. The crystal balance is taken from the reply, and
                // notifyDataSetChanged redraws the pages.
                currentLevel.setUnlocked(1);
                MissionDatabase.getInstance().saveLevel(missionId, chapterId, currentLevel);
                mission.setCurrentLevel(currentLevel.getId());
                MissionDatabase.getInstance().saveMissionAndLevels(mission, false);
                UserSession.getInstance().setCrystals(result.optInt("crystals"));
                adapter.notifyDataSetChanged();
            }
            break;
            default:
        }
        super.handleResponse(request, result);
    }

    private void startChallenge(JSONObject result) {
        Intent intent = new Intent(this, ChallengeActivity.class);
        // Expects a "questions" array, from the server reply or from the offline draw. Each entry
        // becomes a QuestionAnswer, and the list is passed through AppUtils.saveCourses rather
        // than as intent extras.
        JSONArray array = result.optJSONArray("questions");
        List<QuestionAnswer> list = new ArrayList<QuestionAnswer>();
        for (int i = 0; i < array.length(); i++) {
            list.add(new QuestionAnswer(array.optJSONObject(i)));
        }
        AppUtils.getInstance().saveCourses(list);
        intent.putExtra("CHAPTER_ID", chapterId);
        intent.putExtra("LEVEL_ID", levelId);
        intent.putExtra("MISSION_ID", missionId);
        intent.putExtra("LEVEL_TYPE", currentLevel.getType());
        intent.putExtra("KNOWLEDGE_ID", knowledgeId);
        // Request code 5 sends the returned LEVEL_ID to onActivityResult.
        startActivityForResult(intent, 5);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the mission from the session so that progress saved by ChallengeActivity is
        // picked up.
        mission = UserSession.getInstance().findPosition(missionId);
        if (!isCourse) {
            if (returnedLevelId > levelId) {
                // Assumes level ids in a chapter run on without gaps, so the last id is first id +
                // count - 1. Example: first id 101 and 10 levels give a last id of 110, so a
                // returned id of 111 belongs to a later chapter. The first chapter whose last id
                // reaches it is chosen.
                if (chapter.getLevels().get(0).getId() + chapter.getLevelCount() - 1 < returnedLevelId) {
                    for (LevelGroup thisChapter : mission.getChapters()) {
                        if (thisChapter.getLevels().get(0).getId() + thisChapter.getLevelCount() - 1 >= returnedLevelId) {
                            this.chapter = thisChapter;
                            levelId = returnedLevelId;
                            break;
                        }
                    }
                    // A fresh adapter is needed because the chapter may have changed, and the
                    // pager opens at that chapter's last passed level.
                    adapter = new LevelPagerAdapter(this, chapter, missionId);
                    pager.setAdapter(adapter);
                    pager.setCurrentItem(chapter.getLastPassedIndex());
                } else {
                    levelId = returnedLevelId;
                    int startId = chapter.getLevels().get(0).getId();
                    // Offset inside the current chapter, for example 105 - 101 = 4. Math.max keeps
                    // it from going below page 0.
                    int index = returnedLevelId - startId;
                    pager.setCurrentItem(Math.max(index, 0), false);
                }
            }
        } else {
            restoreCurrentPage();
        }
        preloadPages();
    }

    final void restoreCurrentPage() {
        final long today = ServerClock.getInstance().getDayStart();
        // If today is before the first course date or after the last one, the branch is empty and
        // currentIndex keeps its value. Otherwise the last level dated exactly today becomes the
        // current page.
        if (chapter.getLevels().get(chapter.getLevelCount() - 1).getCourseDate() < today
                || chapter.getLevels().get(0).getCourseDate() > today) {
        } else {
            for (int i = 0; i < chapter.getLevelCount(); i++) {
                if (chapter.getLevels().get(i).getCourseDate() == today) {
                    currentIndex = i;
                }
            }
        }
        pager.setCurrentItem(currentIndex, false);
    }

    final void preloadPages() {
        // Binds the current page, the next one and the two before it. At the edges these indices
        // can be -1, -2 or one past the end, and they are passed to bindLevel unchanged.
        adapter.bindLevel(pager.getCurrentItem());
        adapter.bindLevel(pager.getCurrentItem() + 1);
        adapter.bindLevel(pager.getCurrentItem() - 1);
        adapter.bindLevel(pager.getCurrentItem() - 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_list);
        // Both ids default to 0 when the extra is missing. The activity finishes at once if no
        // mission or no usable chapter is found for them.
        missionId = getIntent().getIntExtra("MISSION_ID", 0);
        chapterId = getIntent().getIntExtra("CHAPTER_ID", 0);
        mission = UserSession.getInstance().findPosition(missionId);
        if (mission == null) {
            finish();
            return;
        }
        chapter = mission.findChapter(chapterId);

        if (chapter == null || chapter.getLevels() == null || chapter.getLevels().isEmpty()) {
            showToast(R.string.level_broken);
            finish();
            return;
        }

        initToolbar();
        TypedValue value = new TypedValue();
        // The toolbar colour comes from the bgColorThemeGreen theme attribute, so it follows the
        // active theme.
        getTheme().resolveAttribute(R.attr.bgColorThemeGreen, value, true);
        setActionBarColor(value.resourceId);
        currentIndex = 0;
        // The chapter's first level decides the mode for the whole chapter: type 3 means course
        // mode.
        isCourse = chapter.getLevels().get(0).getType() == 3;
        if (isCourse) {
            serverTime = ServerClock.getInstance().getDayStart();
            this.pollTask = new LevelVersionCheckTask(this);
            if (timer == null) {
                timer = new Timer();
            }
            // First run at once (delay 0), then every 60000 ms until onDestroy cancels the timer.
            timer.schedule(pollTask, 0L, 60000L);
        }
        pager = (ViewPager) findViewById(R.id.pager_level_list);
        try {
            adapter = new LevelPagerAdapter(this, chapter, missionId);
            pager.setAdapter(adapter);
            pager.setPageMargin(0);
            pager.addOnPageChangeListener(pageListener);
            // Prepares the page at the last passed index, which is also where the pager opens in
            // non-course mode.
            adapter.transformPage(chapter.getLastPassedIndex(), 1f);
            if (isCourse) {
                restoreCurrentPage();
            } else {
                pager.setCurrentItem(chapter.getLastPassedIndex());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A chapter that passes the earlier checks but leaves the adapter empty is also treated as
        // broken.
        if (adapter.getCount() == 0) {
            showToast(R.string.level_broken);
            finish();
        }
    }
}
