/*
 * Checks the four-page tour. Moving the pager to page 2 turns that page's dot green and leaves the
 * first dot gray, and the register and login buttons each start their own screen.
 */
package com.landelia.fundqualification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.landelia.fundqualification.view.PageControlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TourActivityTest {
    @Test
    public void fourPagesMoveTheIndicatorAndTheButtonsOpenRegisterAndLogin() {
        TourActivity tour = Robolectric.buildActivity(TourActivity.class).setup().get();
        ViewPager pager = tour.findViewById(R.id.tour_pager);
        PageControlView dots = tour.findViewById(R.id.view_controller);
        assertEquals(4, pager.getAdapter().getCount());

        pager.setCurrentItem(2);
        // Each dot is identified by the drawable resource its background was created from.
        assertEquals(R.drawable.shape_round_green,
                shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.shape_round_gray,
                shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

        // Each started intent is read right after its click, so the second read sees the login
        // intent rather than the register one.
        tour.findViewById(R.id.button_register).performClick();
        assertEquals(RegisterPhoneNumberActivity.class.getName(),
                shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
        tour.findViewById(R.id.button_login).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
    }
}
