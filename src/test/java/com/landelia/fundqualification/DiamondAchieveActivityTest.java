/*
 * Robolectric test of a name-and-organisation form: submit stays disabled until both fields hold
 * non-blank text, a blank-only organisation keeping it off, and a logged-in user's submission
 * finishes the screen with a confirmation toast.
 */
package com.landelia.fundqualification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DiamondAchieveActivityTest {
    @Rule public TestBackend backend = new TestBackend();

    @Test
    public void nameAndOrganisationAreBothNeededAndTheApplicationIsSent() throws Exception {
        // The user logs in first, so the submission is sent for an account.
        backend.login("13800000001");
        DiamondAchieveActivity achieve = Robolectric.buildActivity(DiamondAchieveActivity.class).setup().get();
        ((EditText) achieve.findViewById(R.id.input_achieve_name)).setText("张三");
        assertFalse(achieve.findViewById(R.id.button_submit).isEnabled());
        ((EditText) achieve.findViewById(R.id.input_achieve_company)).setText("  ");
        assertFalse(achieve.findViewById(R.id.button_submit).isEnabled());
        ((EditText) achieve.findViewById(R.id.input_achieve_company)).setText("某某基金");
        assertTrue(achieve.findViewById(R.id.button_submit).isEnabled());

        achieve.findViewById(R.id.button_submit).performClick();
        // The screen is given time to finish once the server has answered.
        TestBackend.idleUntil(achieve::isFinishing);
        assertTrue(achieve.isFinishing());
        assertEquals("申请已提交", ShadowToast.getTextOfLatestToast());
    }
}
