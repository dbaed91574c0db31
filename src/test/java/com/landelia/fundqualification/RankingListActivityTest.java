/*
 * Fills the test backend with 84 registered players and the test's own user, all on one chapter
 * test, then opens that test's ranking from the level list. It checks the first page of 80 rows,
 * the cup on the top row, and the rank, time and highlight on the own row. It then scrolls near
 * the end so the list loads the remaining 5 rows.
 */
package com.landelia.fundqualification;

import static com.landelia.fundqualification.ChallengeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.util.TypedValue;
import android.view.View;

import com.landelia.fundqualification.view.RankListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankingListActivityTest {
    @Rule public TestBackend backend = new TestBackend();

    /**
     * Runs before and after each test so local data from one test is gone before the next. It
     * borrows ChallengeActivityTest's clearing through a throwaway instance.
     */
    @Before
    @After
    public void clearLocalData() {
        new ChallengeActivityTest().clearLocalData();
    }

    /** A round of the chapter test (level 113, 4 questions): this many right, in this many seconds (key 11). */
    static void play(TestBackend backend, String token, int right, int seconds) throws Exception {
        JSONArray answers = new JSONArray();
        // The first `right` answers are correct. Only the first answer carries `seconds` as
        // elapsed time; the rest carry 0.
        for (int i = 0; i < 4; i++) answers.put(new JSONObject().put("id", 10101).put("correct", i < right).put("elapsed_time", i == 0 ? seconds : 0));
        // Stars follow the right count: 4 right gives 3 stars, 3 right gives 1 star, and fewer
        // gives 0.
        backend.server.call("user/submit2", new JSONObject().put("token", token).put("map_id", 1).put("data", new JSONObject()
                .put("level_id", 113).put("chapter_id", 11).put("type", 2).put("star", right == 4 ? 3 : right == 3 ? 1 : 0).put("questions", answers)));
    }

    @Test
    public void theChapterTestsRankingComesInPagesOfEightyWithTheTopThreeAndMyRowMarked() throws Exception {
        for (int i = 1; i <= 84; i++) {
            String token = backend.register(String.format("139%08d", i), "secret1").getString("token");
            backend.server.call("user/add_map", new JSONObject().put("token", token).put("map_id", 1));
            // Player i gets 4 right when i%5==0, 3 right when i%5==1 and 1 right otherwise, taking
            // 10+i seconds. For example, i=5 gets 4 right in 15 s and i=6 gets 3 right in 16 s;
            // over 1..84 that makes 16 players with four right and 17 with three.
            play(backend, token, i % 5 == 0 ? 4 : i % 5 == 1 ? 3 : 1, 10 + i);
        }
        JSONObject token = ChallengeActivityTest.ownMission(backend);
        play(backend, token.getString("token"), 3, 5);   // after the 16 with four right, before the 17 others with three
        ChallengeActivityTest.session(backend, token);
        LevelListActivity levels = ChallengeActivityTest.levels(2);
        ChallengeActivityTest.page(levels, 2, R.id.button_study).performClick();   // a chapter test's study button: its ranking
        RankingListActivity ranking = Robolectric.buildActivity(RankingListActivity.class, ChallengeActivityTest.next(levels)).setup().get();
        RankListView list = ranking.findViewById(R.id.pass_ranking_listview);
        // The whole ranking is 85 rows; the first page holds 80 of them.
        ChallengeActivityTest.waitFor(() -> list.getAdapter().getCount() == 80);   // key 17
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, first.findViewById(R.id.cup).getVisibility());
        // Row 0 is a four-right player. Position 3 shows rank 4, so a rank is its position plus
        // one.
        assertEquals("4/4 4", text(first, R.id.correct) + " " + text(list.getAdapter().getView(3, null, list), R.id.ranking));
        View mine = list.getAdapter().getView(16, null, list);
        TypedValue highlight = new TypedValue();
        ranking.getTheme().resolveAttribute(R.attr.bgShapeGreenLayoutButton, highlight, true);
        // The own row sits at position 16, right after the 16 four-right players. Its background
        // is the drawable the theme gives for bgShapeGreenLayoutButton.
        assertEquals(highlight.resourceId, shadowOf(mine.getBackground()).getCreatedFromResId());
        assertEquals("17 5秒", text(mine, R.id.ranking) + " " + text(mine, R.id.spent_time));

        list.setSelection(75);   // near the end: the next page
        // The list is measured and laid out at a fixed size so the selection becomes its real
        // scroll position, which is what makes the list ask for the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // 85 rows means the 84 players plus the own user.
        ChallengeActivityTest.waitFor(() -> list.getAdapter().getCount() == 85);
    }
}
