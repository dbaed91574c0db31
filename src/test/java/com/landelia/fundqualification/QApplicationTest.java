/*
 * Checks under Robolectric that the application the manifest creates is exactly QApplication, and
 * that creating it gives AppUtils that same object as its context, compared by identity with
 * assertSame.
 */
package com.landelia.fundqualification;

import static org.junit.Assert.assertSame;

import android.app.Application;

import com.landelia.fundqualification.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QApplicationTest {
    @Test
    public void applicationFromTheManifestGivesAppUtilsItsContext() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(QApplication.class, app.getClass());
        assertSame(app, AppUtils.getInstance().getContext());
    }
}
