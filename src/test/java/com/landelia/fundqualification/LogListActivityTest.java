package com.landelia.fundqualification;

import static com.landelia.fundqualification.ChallengeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.landelia.fundqualification.model.QuestionAnswer;
import com.landelia.fundqualification.util.AppUtils;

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
public class LogListActivityTest {
    @Rule public TestBackend backend = new TestBackend();

    @Before
    @After
    public void clearLocalData() {
        new ChallengeActivityTest().clearLocalData();
    }

    @Test
    public void thePassRecordListsTheRoundsAndARowOpensItsExplanations() throws Exception {
        JSONObject token = ChallengeActivityTest.ownMission(backend);
        backend.server.call("user/submit2", new JSONObject(token.toString()).put("map_id", 1).put("data", new JSONObject()
                .put("level_id", 112).put("chapter_id", 11).put("type", 1).put("star", 0).put("questions", new JSONArray()
                        .put(new JSONObject().put("id", 10201).put("answer", "A").put("correct", true).put("elapsed_time", 4.5))
                        .put(new JSONObject().put("id", 10202).put("answer", "AB").put("correct", false).put("elapsed_time", 9)))));
        LogListActivity logs = Robolectric.buildActivity(LogListActivity.class, new Intent().putExtra("MISSION_ID", 1)).setup().get();
        ListView list = logs.findViewById(R.id.pass_listview);
        ChallengeActivityTest.waitFor(() -> list.getAdapter().getCount() == 1);   // key 13
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("职业理念 第112关", text(row, R.id.pass_level_name));
        assertEquals(true, text(row, R.id.pass_details).endsWith("共2题 答对1题"));
        shadowOf(list).performItemClick(0);   // key 25
        Intent explain = ChallengeActivityTest.next(logs);
        assertEquals(MistakeExplainActivity.class.getName() + " 7 112", explain.getComponent().getClassName() + " "
                + explain.getIntExtra("FROM_TYPE", 0) + " " + explain.getIntExtra("LEVEL_ID", 0));
        assertEquals("AB", ((QuestionAnswer) AppUtils.getInstance().getCourses().get(1)).getUserAnswer());
    }
}
