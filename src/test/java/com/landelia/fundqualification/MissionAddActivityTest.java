package com.landelia.fundqualification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landelia.fundqualification.model.ExamInfo;
import com.landelia.fundqualification.model.UserSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MissionAddActivityTest {
    @Rule public TestBackend backend = new TestBackend();

    @Before
    @After
    public void clearLocalData() {
        new HomeActivityTest().clearLocalData();
    }

    private static MissionAddActivity open(String exam) throws Exception {
        return Robolectric.buildActivity(MissionAddActivity.class, MissionTypeActivityTest.openExam(exam)).setup().get();
    }

    /** Opens one of the three filter popups and picks the option with this text. */
    private static void pick(MissionAddActivity add, int filter, String option) {
        add.findViewById(filter).performClick();
        ListView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listview);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (option.equals(options.getAdapter().getItem(i))) {
                shadowOf(options).performItemClick(i);
                return;
            }
        }
        fail("no option " + option);
    }

    private static String shown(MissionAddActivity add) {
        return MissionTypeActivityTest.names((RecyclerView) add.findViewById(R.id.mission_list));
    }

    @Test
    public void filtersAndSortOrderChangeTheListOwnedLastAndTheSurveyOpens() throws Exception {
        JSONObject login = backend.login("13800000001");
        backend.server.call("user/add_map", HomeActivityTest.token(login).put("map_id", 3));
        JSONObject owned = backend.server.call("user/maps", HomeActivityTest.token(login)).getJSONArray("maps").getJSONObject(0);
        UserSession.getInstance().addPosition(new ExamInfo(owned), true);   // as home stores key 5's list

        MissionAddActivity add = open("教师招聘");
        assertEquals("招聘面试直播营;教育综合知识;", shown(add));   // by popularity, the owned one last
        assertEquals("全部地区", ((TextView) add.findViewById(R.id.text1)).getText().toString());
        pick(add, R.id.filter3, "价格从高到低");
        assertEquals("招聘面试直播营;教育综合知识;", shown(add));
        assertEquals("价格从高到低", ((TextView) add.findViewById(R.id.text3)).getText().toString());
        pick(add, R.id.filter1, "浙江");
        assertEquals("教育综合知识;", shown(add));
        assertEquals("浙江", ((TextView) add.findViewById(R.id.text1)).getText().toString());
        pick(add, R.id.filter1, "全部");
        pick(add, R.id.filter2, "面试");
        assertEquals("招聘面试直播营;", shown(add));

        assertEquals(View.VISIBLE, add.findViewById(R.id.to_survey).getVisibility());
        add.findViewById(R.id.to_survey).performClick();
        Intent survey = shadowOf(add).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), survey.getComponent().getClassName());
        assertEquals("http://files.example/pages/survey.html", survey.getStringExtra("URL"));
        assertTrue(survey.getBooleanExtra("IS_TO_SURVEY", false));
    }

    @Test
    public void aFilterWithNoMatchShowsAnEmptyList() throws Exception {
        backend.login("13800000001");
        MissionAddActivity add = open("教师资格证");
        assertEquals("综合素质（中学）;结构化面试（小学）;", shown(add));
        pick(add, R.id.filter1, "面试");
        pick(add, R.id.filter2, "中学");
        assertEquals("", shown(add));
        assertEquals("中学", ((TextView) add.findViewById(R.id.text2)).getText().toString());
    }
}
