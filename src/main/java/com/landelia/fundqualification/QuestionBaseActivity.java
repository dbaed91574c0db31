/*
 * Gives question-paging screens a shared pager, map id, question count and a "current/total"
 * title, plus a favorite toggle for the question on screen. onCreate resolves the favorite icons
 * and colors from the theme once. Later favorite redraws use those cached values, so onCreate must
 * run before toggleFavorite or refreshFavoriteState. A favorite change is written to the local
 * database first, then sent to the server when online or queued as pending when not.
 */
package com.landelia.fundqualification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.landelia.fundqualification.model.QuestionAnswer;
import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.service.CodedJsonObjectRequest;
import com.landelia.fundqualification.storage.MissionDatabase;
import com.landelia.fundqualification.util.RequestManager;
import com.landelia.fundqualification.view.QViewPager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class QuestionBaseActivity extends BaseActivity implements ViewPager.OnPageChangeListener, FontSizeListener {

    protected QViewPager pager;
    protected int mapId;
    protected int questionCount;

    private Toast toast2;
    protected TextView favoriteView;
    private int favoriteIconOn;
    private int favoriteIconOff;
    private int favoriteColorOn;
    private int favoriteColorOff;

    /**
     * Sets the top icon, label and text color together so the three always agree.
     */
    private void applyFavoriteState(boolean isFavorite) {
        favoriteView.setCompoundDrawablesWithIntrinsicBounds(0, isFavorite ? favoriteIconOn: favoriteIconOff, 0, 0);
        favoriteView.setText(isFavorite ? R.string.added_favorite: R.string.favorite);
        favoriteView.setTextColor(isFavorite ? favoriteColorOn: favoriteColorOff);
    }

    /**
     * Uses the pager's current page as an index into the list. It returns 0 when the list is null,
     * too short, or holds something other than a QuestionAnswer there, so 0 stands for no
     * question.
     */
    protected final long getCurrentQuestionId(List questionList) {
        long result = 0;
        try {
            QuestionAnswer question = (QuestionAnswer) questionList.get(pager.getCurrentItem());
            result = question.getQuestionId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected final void loadTitleFromManifest() {
        // The title starts at question 1, for example 1/20 for twenty questions.
        setTitleText("1/"+ questionCount);
    }

    protected final void openFeedback(long questionId) {
        Intent intent = new Intent(this, FeedBackActivity.class);
        intent.putExtra("INTENT_QUESTION_ID", questionId);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // One TypedValue is reused, and each resolve overwrites it, so every result is copied out
        // before the next call.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.iconCollectionStar, typedValue, true);
        favoriteIconOn = typedValue.resourceId;

        getTheme().resolveAttribute(R.attr.iconNoCollectionStar, typedValue, true);
        favoriteIconOff = typedValue.resourceId;

        getTheme().resolveAttribute(R.attr.textColorExplainBottomClick, typedValue, true);
        // Color attributes resolve to a resource id, which ContextCompat turns into the actual
        // color int.
        favoriteColorOn = ContextCompat.getColor(this, typedValue.resourceId);

        getTheme().resolveAttribute(R.attr.textColorExplainBottom, typedValue, true);
        favoriteColorOff = ContextCompat.getColor(this, typedValue.resourceId);
    }

    protected final void toggleFavorite(long questionId) {
        // The stored state is read and flipped, and the view, toast and server call all use the
        // flipped value.
        boolean isFavorite = MissionDatabase.getInstance().isFavorite(questionId);
        MissionDatabase.getInstance().setFavorite(questionId, mapId, !isFavorite);

        applyFavoriteState(!isFavorite);

        // Cancelling the previous toast keeps rapid taps from stacking messages.
        if (toast2 != null) {
            toast2.cancel();
        }
        toast2 = Toast.makeText(QuestionBaseActivity.this, !isFavorite ? R.string.collection_success: R.string.removed_favorite, Toast.LENGTH_SHORT);
        toast2.show();

        if (!isFavorite) {
            MobclickAgent.onEvent(QuestionBaseActivity.this, "AddFavorites");
        }

        // Online, the change goes out as a one-id array with five retries; offline it is stored as
        // a pending favorite carrying the new state.
        if (RequestManager.isNetworkAvailable()) {
            boolean flag = !isFavorite;
            JSONObject json = new JSONObject();
            try {
                JSONArray idArray = new JSONArray();
                idArray.put(questionId);

                json.put("token", UserSession.getInstance().getToken());
                json.put("map_id", mapId);
                json.put("question_ids", idArray);
                // Code 22 adds and 23 removes the favorite, and this activity is passed twice as
                // the callback target.
                CodedJsonObjectRequest request = new CodedJsonObjectRequest(flag ? 22: 23, json, QuestionBaseActivity.this, QuestionBaseActivity.this);
                request.setRetryCount(5);
                RequestManager.getInstance().add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            MissionDatabase.getInstance().addPendingFavorite(mapId, questionId, !isFavorite);
        }
    }

    protected final void refreshFavoriteState(long questionId) {
        applyFavoriteState(MissionDatabase.getInstance().isFavorite(questionId));
    }

    protected final void updateProgress(int questionIndex) {
        try {
            // The shown index is clamped to the total, so index 21 of 20 shows 20/20.
            setTitleText((questionIndex > questionCount ? questionCount: questionIndex) +"/"+ questionCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
