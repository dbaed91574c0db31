/*
 * Robolectric tests for a course's details screen and the ways to own a course: adding a free
 * course, paying for course 3 where the payment is either left unpaid or notified as paid, and
 * paying course 2 with converted diamonds. Every test starts with details(), which builds the
 * fixtures and sets user, and opens the details screen from the course JSON. payForCourse3() goes
 * on from there into the confirm screen and leaves it in the confirm field for answerPayment.
 * owned() counts the courses the server lists for the user, checking that ownership reached the
 * server and not only CourseCache.
 */
package com.landelia.fundqualification;

import static com.landelia.fundqualification.CourseFixtures.open;
import static com.landelia.fundqualification.CourseFixtures.pick;
import static com.landelia.fundqualification.CourseFixtures.started;
import static com.landelia.fundqualification.CourseFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.landelia.fundqualification.model.UserSession;
import com.landelia.fundqualification.storage.CourseCache;
import com.landelia.fundqualification.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Course details, adding a free course, buying one (unpaid, paid, with diamonds). */
@RunWith(RobolectricTestRunner.class)
public class CoursePurchaseTest {
    @Rule public TestBackend backend = new TestBackend();
    private CourseFixtures user;
    /**
     * Set by payForCourse3() and by the diamond test; the payment answer and the isFinishing waits
     * act on it.
     */
    private CourseConfirmActivity confirm;

    /** The details screen as the hub opens it, with the course_data of 206. */
    private CourseDetailsActivity details(int courseId) throws Exception {
        // Each call makes new fixtures and reassigns user, so owned() and crystals() act on the
        // latest ones.
        user = new CourseFixtures(backend);
        // The extra is the course_data object from query(courseId), passed as a JSON string, the
        // same form that the hub's row tap sends.
        return open(CourseDetailsActivity.class, new Intent().putExtra("INTENT_COURSE_DETAILS",
                user.query(courseId).getJSONObject("course_data").toString()));
    }

    /** Course 3 (ships material, two classrooms, money): targets, recipient (a short phone first), WeChat. */
    private IntentForResult payForCourse3() throws Exception {
        CourseDetailsActivity details = details(3);
        details.findViewById(R.id.layout_add_course).performClick();
        confirm = open(CourseConfirmActivity.class, started(details).intent);
        // target_segment and target_course each open a picker, and pick(1) and pick(0) fill them
        // before any pay tap.
        confirm.findViewById(R.id.target_segment).performClick();
        pick(1);
        confirm.findViewById(R.id.target_course).performClick();
        pick(0);
        ((EditText) confirm.findViewById(R.id.recipient)).setText("张三");
        ((EditText) confirm.findViewById(R.id.address)).setText("广州市天河区");
        EditText phone = confirm.findViewById(R.id.phone);
        // A ten-digit phone is entered first: pay must refuse it and set an error on the field,
        // then the eleven-digit number is accepted.
        phone.setText("1380000000");
        confirm.findViewById(R.id.pay).performClick();
        assertNotNull(phone.getError());
        phone.setText("13800000009");
        confirm.findViewById(R.id.pay).performClick();
        // pay_ok in the latest dialog confirms the channel and starts the payment screen for
        // result, which started(confirm) then returns.
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_ok).performClick();
        IntentForResult payment = started(confirm);
        // The charge amount is in the smallest currency unit: the ¥99.0 shown on details becomes
        // 99 × 100 = 9900.
        assertEquals(9900, new JSONObject(payment.intent.getStringExtra(CourseFixtures.CHARGE)).getInt("amount"));
        return payment;
    }

    private int owned() throws Exception {
        // Counts the owned courses on the server, not in the local cache.
        return user.call("user/courses", new JSONObject()).getJSONArray("courses").length();
    }

    @Test
    public void detailsShowSeatsPriceRewardsAndTheTabs() throws Exception {
        CourseDetailsActivity details = details(3);
        assertEquals("剩余 40 个名额", text(details, R.id.people));
        assertEquals("¥99.0 ¥199.0", text(details, R.id.price));
        // Course 3 shows two reward rows.
        assertEquals(2, ((ViewGroup) details.findViewById(R.id.layout_reward)).getChildCount());
        View pages = details.findViewById(R.id.detail_viewpager);
        // The pager's pages fill after their requests return, so each tab's text is waited for;
        // selecting tab 1 brings 教育学基础 into view.
        TestBackend.idleUntil(() -> CourseFixtures.shows(pages, "张老师"));
        ((TabLayout) details.findViewById(R.id.tabs)).getTabAt(1).select();
        TestBackend.idleUntil(() -> CourseFixtures.shows(pages, "教育学基础"));
        assertTrue(CourseFixtures.shows(pages, "教育学基础"));
    }

    @Test
    public void aFreeCourseIsAddedAndBecomesMine() throws Exception {
        CourseDetailsActivity details = details(1);
        // A free course's button reads 免费加入; once the course is owned, the same button starts the
        // lessons.
        assertEquals("免费加入", text(details, R.id.tv_add_course));
        details.findViewById(R.id.layout_add_course).performClick();
        // Ownership shows first in CourseCache; the session entry and the server count are then
        // checked to agree.
        TestBackend.idleUntil(() -> CourseCache.hasCourse(1));
        assertEquals("综合素质 免费公开课", UserSession.getInstance().findEntry(1).getName());
        assertEquals(1, owned());
        details.findViewById(R.id.layout_add_course).performClick(); // 开始学习
        // The second tap starts the lesson screen for course id 1.
        assertEquals(1, started(details).intent.getIntExtra("INTENT_COURSE_ID", 0));
    }

    @Test
    public void anUnpaidPaymentLeavesTheCourseUnowned() throws Exception {
        IntentForResult payment = payForCourse3();
        // With no preset result the payment screen answers as not paid, so both the cache and the
        // server keep course 3 unowned.
        CourseFixtures.answerPayment(confirm, payment);
        TestBackend.idleUntil(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(CourseCache.hasCourse(3));
        assertEquals(0, owned());
    }

    @Test
    public void aPaidPaymentIsCheckedAndOwnsTheCourse() throws Exception {
        IntentForResult payment = payForCourse3();
        // The order is notified to the server before the payment screen reports success, so the
        // app's check after success finds the order paid.
        backend.server.call("order/notify", new JSONObject(payment.intent.getStringExtra(CourseFixtures.CHARGE)));
        WXPayEntryActivity.setNextResultForTest("success");
        CourseFixtures.answerPayment(confirm, payment);
        // The confirm screen is given time to finish, and it must end with RESULT_OK.
        TestBackend.idleUntil(confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertTrue(CourseCache.hasCourse(3));
        assertEquals(1, owned());
    }

    @Test
    public void diamondsConvertInTensWithinTheBalanceAndPayTheCourse() throws Exception {
        CourseDetailsActivity details = details(2);
        // 3000 diamonds cover the whole conversion used below.
        user.crystals(3000);
        details.findViewById(R.id.layout_add_course).performClick();
        confirm = open(CourseConfirmActivity.class, started(details).intent);
        // layout_convert starts DiamondConvertActivity for result; start keeps that request so its
        // result can be fed back later.
        confirm.findViewById(R.id.layout_convert).performClick();
        IntentForResult start = started(confirm);
        DiamondConvertActivity convert = open(DiamondConvertActivity.class, start.intent);
        EditText count = convert.findViewById(R.id.convert_diamond_count);
        // 2995 is not a multiple of ten (2995 mod 10 = 5), so the field shows an error and submit
        // stays disabled.
        count.setText("2995");
        assertEquals("请输入10的倍数", count.getError().toString());
        assertFalse(convert.findViewById(R.id.button_submit).isEnabled());
        count.setText("3010"); // over the course's limit and the balance
        // 3010 is a multiple of ten, so only the upper limit keeps submit disabled here.
        assertFalse(convert.findViewById(R.id.button_submit).isEnabled());
        count.setText("3000");
        convert.findViewById(R.id.button_submit).performClick();
        // Robolectric does not pass results between activities, so the convert screen's result
        // code and intent are handed to confirm by hand.
        shadowOf(confirm).receiveResult(start.intent, shadowOf(convert).getResultCode(), shadowOf(convert).getResultIntent());
        // After the conversion, pay finishes confirm with no payment answer given, and the balance
        // drops from 3000 to 0.
        confirm.findViewById(R.id.pay).performClick();
        TestBackend.idleUntil(confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertEquals(0, UserSession.getInstance().getCrystals());
        assertEquals(1, owned());
    }
}
