/*
 * Robolectric tests cover the exam catalogue screen. It loads hot missions and ads from the
 * backend, a reload replaces the list, tapping a mission opens its details, and tapping an exam
 * name opens that exam's mission list. Three static helpers are shared across the file: findText
 * locates a view by its text, names joins the list's mission names, and openExam taps an exam and
 * returns the intent it starts. Local data is cleared both before and after each test.
 */
package com.landelia.fundqualification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landelia.fundqualification.adapter.HeaderAdapter;
import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.util.AppUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MissionTypeActivityTest {
    @Rule public TestBackend backend = new TestBackend();

    /**
     * Both annotations run the same clearing method, so a test starts and ends with empty local
     * data.
     */
    @Before
    @After
    public void clearLocalData() {
        new HomeActivityTest().clearLocalData();
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the given
     * string; returns null when none matches. contentEquals compares the text as a CharSequence,
     * so styled text still matches.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        // The instanceof check in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static String names(RecyclerView list) {
        StringBuilder names = new StringBuilder();
        // Every name is followed by ';', so three missions give "a;b;c;" with a trailing
        // separator.
        for (Object mission : ((HeaderAdapter) list.getAdapter()).getItems()) names.append(((ExamInfo) mission).getName()).append(';');
        return names.toString();
    }

    /** Taps an exam on the catalogue and returns the intent that opens its list (key 6). */
    static Intent openExam(String exam) throws Exception {
        MissionTypeActivity type = Robolectric.buildActivity(MissionTypeActivity.class).setup().get();
        findText(type.getWindow().getDecorView(), exam).performClick();
        // A one-element array lets the lambda store the intent it polls for; waiting is needed
        // because the exam's list opens asynchronously.
        Intent[] next = new Intent[1];
        TestBackend.idleUntil(() -> (next[0] = shadowOf(type).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void catalogueShowsAdsAndHotMissionsOpensDetailsAndAnExamsList() throws Exception {
        backend.login("13800000001");
        MissionTypeActivity type = Robolectric.buildActivity(MissionTypeActivity.class).setup().get();
        RecyclerView hot = type.findViewById(R.id.mission_types);
        // Waits until three hot missions are shown and the ad indicator is visible.
        TestBackend.idleUntil(() -> hot.getAdapter().getItemCount() == 3
                && type.findViewById(R.id.indicator).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, type.findViewById(R.id.indicator).getVisibility());   // two map ads
        assertEquals("综合素质（中学）;教育综合知识;结构化面试（小学）;", names(hot));
        type.findViewById(R.id.button_reload).performClick();   // a reload replaces the list
        // Waits until no ProgressDialog is the showing latest dialog, so the reload has finished
        // before the list is compared again.
        TestBackend.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("综合素质（中学）;教育综合知识;结构化面试（小学）;", names(hot));

        // The list needs a measure and layout pass before view holders exist to be clicked.
        hot.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        hot.layout(0, 0, 1080, 1920);
        hot.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(type).getNextStartedActivity();
        assertEquals(MissionDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The second hot mission passes its JSON with id 3 to the details screen.
        assertEquals(3, new JSONObject(details.getStringExtra("MISSION_DETAILS")).getInt("id"));

        Intent list = openExam("教师招聘");
        assertEquals(MissionAddActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("教师招聘", list.getStringExtra("INTENT_ADD_MISSION_TYPE"));
        assertEquals("http://files.example/pages/survey.html", list.getStringExtra("INTENT_EXTRA_URL"));
        // Two favorites are expected to be stored once the exam list has been opened.
        assertEquals(2, AppUtils.getInstance().getFavoriteList().size());
    }
}
