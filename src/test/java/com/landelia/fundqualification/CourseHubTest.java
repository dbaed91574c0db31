/*
 * Robolectric tests that walk the course hub: from the home menu into the hub, into one exam's
 * course list with its filters and sort, into the together lessons with their tabs, playback and
 * past courses, and into buying a single together lesson. The private helpers chain: together()
 * goes through hub() and stores the activity in the together field, which buyDialog() then reads,
 * so buyDialog() works only after together() in the same test. bought() queries through the user
 * field, so a test must assign user before calling it.
 */
package com.landelia.fundqualification;

import static com.landelia.fundqualification.CourseFixtures.open;
import static com.landelia.fundqualification.CourseFixtures.pick;
import static com.landelia.fundqualification.CourseFixtures.started;
import static com.landelia.fundqualification.CourseFixtures.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.landelia.fundqualification.dialog.BuyDiamondDialog;
import com.landelia.fundqualification.model.Course;
import com.landelia.fundqualification.model.UserSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The course hub, an exam's courses, together lessons and buying one of them. */
@RunWith(RobolectricTestRunner.class)
public class CourseHubTest {
    /**
     * JUnit makes a new test instance per test method, so each test gets its own TestBackend; the
     * fixtures and the idleUntil waits all work against it.
     */
    @Rule public TestBackend backend = new TestBackend();
    /**
     * Assigned by the tests that later check ownership; it stays null in the first test, which
     * builds its fixtures without keeping them.
     */
    private CourseFixtures user;
    /**
     * Filled by together(); buyDialog() reads it, so together() must run first.
     */
    private TogetherLessonActivity together;

    /** The hub from the home menu (home only created: its own lists are not needed here). */
    private CourseTypeActivity hub() throws Exception {
        // Home is only created, not resumed; the menu click makes it start the hub, whose intent
        // started(home) hands to open().
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
        shadowOf(home).clickMenuItem(R.id.menu_course);
        CourseTypeActivity hub = open(CourseTypeActivity.class, started(home).intent);
        // hub() returns only once exam_layout holds two children, so callers can safely index
        // child 1 of it.
        TestBackend.idleUntil(() -> ((ViewGroup) hub.findViewById(R.id.exam_layout)).getChildCount() == 2);
        return hub;
    }

    /** The together lessons from the hub's side title (212); the written course's fragment. */
    private Fragment together() throws Exception {
        CourseTypeActivity hub = hub();
        // The COURSE_TYPE extra is checked before the screen is opened, so a wrong exam fails here
        // rather than later in the fragment lookup.
        hub.findViewById(R.id.side_text_title).performClick();
        Intent start = started(hub).intent;
        assertEquals("教师资格证", start.getStringExtra("COURSE_TYPE"));
        together = open(TogetherLessonActivity.class, start);
        // The written course's fragment is found by its tag; tab() and buyDialog() look inside it.
        return together.getSupportFragmentManager().findFragmentByTag("TAG_WRITTEN");
    }

    /** A tab of the together course: 0 today's free lessons, 1 the lesson list. */
    private static RecyclerView tab(Fragment written, int page) {
        // The tag follows FragmentPagerAdapter's page naming, android:switcher:<pager
        // id>:<position>, so page 0 and 1 are the pager's positions; the page fragment must
        // already exist or the lookup returns null.
        return written.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page)
                .getView().findViewById(R.id.lesson_list_folder);
    }

    /**
     * Taps a row of the lesson-list tab (page 1), waits for the buyDialog fragment in the
     * framework FragmentManager (not the support one) and returns its root view, so callers can
     * tap diamond_buy or rmb_buy.
     */
    private View buyDialog(int row) throws Exception {
        tapRow(tab(together.getSupportFragmentManager().findFragmentByTag("TAG_WRITTEN"), 1), row);
        TestBackend.idleUntil(() -> together.getFragmentManager().findFragmentByTag("buyDialog") != null);
        return ((DialogFragment) together.getFragmentManager().findFragmentByTag("buyDialog")).getView();
    }

    /**
     * Ownership is read from the serialized query(5) answer as exact text: bought(502) looks for
     * {"id":502,"is_finished":false,"is_bought":true}, so any change of key order or spacing in
     * that answer makes it false.
     */
    private boolean bought(int lessonId) throws Exception {
        return user.query(5).toString().contains("{\"id\":" + lessonId + ",\"is_finished\":false,\"is_bought\":true}");
    }

    @Test
    public void hubShowsHotCoursesWithTheBoughtOneMarkedExamsAndAds() throws Exception {
        // Course 1 is owned before the hub loads, so its row can show the bought marker.
        new CourseFixtures(backend).own(1, true);
        CourseTypeActivity hub = hub();
        RecyclerView list = hub.findViewById(R.id.course_types);
        assertEquals(4, list.getAdapter().getItemCount());
        // Tapping row 1 starts the details of course 1; the last assertion reads that start
        // intent's course JSON.
        tapRow(list, 1);
        assertTrue(CourseFixtures.shows(list, "已购买")); // row 1, course 1; row 0 is course 2 at ¥30
        assertTrue(CourseFixtures.shows(list, "¥30.0"));
        // The ads adapter is waited for on its own; the pager's visibility is asserted only once
        // it is set.
        TestBackend.idleUntil(() -> hub.adsAdapter != null);
        assertEquals(View.VISIBLE, hub.adsPager.getVisibility());
        assertTrue(started(hub).intent.getStringExtra("INTENT_COURSE_DETAILS").contains("综合素质 免费公开课"));
    }

    @Test
    public void anExamsCoursesFilterAndSort() throws Exception {
        user = new CourseFixtures(backend);
        // hub() has ensured exam_layout has two children, so the nested lookup below can take
        // child 1 and its first child.
        CourseTypeActivity hub = hub();
        ((ViewGroup) ((ViewGroup) ((ViewGroup) hub.findViewById(R.id.exam_layout)).getChildAt(1)).getChildAt(0)).performClick();
        CourseAddActivity add = open(CourseAddActivity.class, started(hub).intent);
        // Two courses belong to this exam before any filter is applied.
        assertEquals(2, add.adapter.getItemCount());
        assertEquals(View.VISIBLE, add.findViewById(R.id.to_survey).getVisibility());
        // Each filter button opens a picker and pick(n) chooses entry n; the choices stack, so the
        // area and test-type filters act on the price-sorted list.
        add.findViewById(R.id.filter3).performClick();
        pick(3); // price, lowest first
        assertEquals(4, ((Course) add.adapter.getItems().get(0)).getId());
        add.findViewById(R.id.filter0).performClick();
        pick(1); // area 广东, which nationwide courses serve too
        assertEquals(2, add.adapter.getItemCount());
        add.findViewById(R.id.filter1).performClick();
        pick(1); // test type 笔试
        // After the test-type pick only course 3 remains, so course 4, first after the price sort,
        // drops out at this step: the list goes 2 → 1.
        assertEquals(3, ((Course) add.adapter.getItems().get(0)).getId());
        assertEquals(1, add.adapter.getItemCount());
    }

    @Test
    public void togetherLessonsTodaysFreeOnesTheListTheStateLinePlaybackAndPastCourses() throws Exception {
        user = new CourseFixtures(backend);
        Fragment written = together();
        assertTrue(CourseFixtures.shows(written.getView(), "正在直播"));
        assertEquals(4, tab(written, 0).getAdapter().getItemCount()); // live header and lesson, records header and the recommended one
        // The list tab holds five rows for the same course.
        assertEquals(5, tab(written, 1).getAdapter().getItemCount());
        tapRow(tab(written, 0), 3); // the recommended recording plays although not bought
        CourseFixtures.confirmDialog(); // not on Wi-Fi
        // The player's start intent carries room 5031 of the recommended recording and a flag
        // marking it as started from the together screen.
        Intent video = started(together).intent;
        assertEquals(5031, video.getIntExtra("ROOM_ID", 0));
        assertTrue(video.getBooleanExtra("INTENT_FROM_TOGETHER", false));

        // The together screen's side title leads to past courses; row 0 reopens
        // TogetherLessonActivity in past mode for the first-term course.
        together.findViewById(R.id.side_text_title).performClick();
        TogetherPastActivity past = open(TogetherPastActivity.class, started(together).intent);
        tapRow(past.findViewById(R.id.past_course_list), 0);
        TogetherLessonActivity course = open(TogetherLessonActivity.class, started(past).intent);
        assertTrue(course.isPastLesson());
        assertEquals("教师资格证 一起学（第一期）", course.getCurrentCourse().getName());
    }

    @Test
    public void oneTogetherLessonWithDiamondsOrTheOfferToEarnThemOrUnpaidMoney() throws Exception {
        user = new CourseFixtures(backend);
        together();
        // 300 diamonds are set first, so the 200-diamond lesson leaves 300 − 200 = 100, which the
        // session balance then shows.
        user.crystals(300);
        buyDialog(1).findViewById(R.id.diamond_buy).performClick(); // ended, not free: 200 diamonds
        TestBackend.idleUntil(() -> "课程购买成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100, UserSession.getInstance().getCrystals());
        assertTrue(bought(502));

        // With no diamonds, the diamond button on row 4 cannot pay 100, so it starts
        // MakeDiamondActivity instead of buying.
        user.crystals(0);
        buyDialog(4).findViewById(R.id.diamond_buy).performClick(); // priced as the course: 100 diamonds
        assertEquals(MakeDiamondActivity.class.getName(), started(together).intent.getComponent().getClassName());
        // buyDialog() is called again for row 4 to get a dialog view for the RMB button; that path
        // shows a BuyDiamondDialog whose pay_ok leads to the payment screen.
        buyDialog(4).findViewById(R.id.rmb_buy).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BuyDiamondDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_ok).performClick();
        // No success result is preset before answerPayment, so the answer reads as cancelled and
        // lesson 505 stays unbought.
        CourseFixtures.answerPayment(together, started(together));
        TestBackend.idleUntil(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bought(505));
    }
}
