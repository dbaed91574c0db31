/*
 * Checks the splash screen for a user with no stored session. Back presses are swallowed, nothing
 * starts within 1400 ms of looper time, and by 1600 ms the tour has started and the splash is
 * finishing.
 */
package com.landelia.fundqualification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.landelia.fundqualification.model.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void splashIgnoresBackThenOpensTheTourForANewUser() {
        // Clearing the session makes this a new user, which is the case that leads to the tour.
        UserSession.getInstance().clear();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Both the down and up events of back are sent, so whichever one the screen handles is
        // covered.
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(splash.isFinishing());

        // Idling 1400 ms is not enough to start the next screen; the further 200 ms, 1600 ms in
        // all, is.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TourActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
