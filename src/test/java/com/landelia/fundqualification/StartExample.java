/*
 * Runs the app from the splash screen against a local ApiServer. It advances the main looper and
 * builds each activity the current one starts, until no screen starts or ten hops have passed. It
 * then prints the last screen's class, title and visible texts.
 */
package com.landelia.fundqualification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start example (README): plays the host's part. It starts the backend stand-in, launches the
 * launcher activity, lets the main looper run, follows the screens it opens and prints the screen
 * reached with its visible texts. Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer();
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            for (int i = 0; i < 10; i++) {
                // Two seconds of looper time covers delayed starts such as the splash's. The real
                // sleep lets request threads answer, and the second idle delivers the results they
                // posted.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(activity).getNextStartedActivity();
                // No started intent means the flow has settled on the current screen.
                if (next == null) break;
                // The next activity's class is loaded by name from the intent's component and
                // built with that intent, so its extras reach it.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
            System.out.println("Screen reached: " + activity.getClass().getSimpleName()
                    + " \"" + activity.getTitle() + "\"");
            printTexts(activity.getWindow().getDecorView());
        } finally {
            // The server is stopped even when building a screen throws.
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped along with its whole subtree, and empty TextViews
        // print nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
