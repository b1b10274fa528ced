/*
 * Checks the trial rules in FeatureManager: how much trial time is left for a given install age,
 * and whether streaming and reverse streaming are allowed. TestApp sets the install time before
 * each check.
 */
package net.meldaro.android.vlchd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import net.meldaro.android.vlchd.util.FeatureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

    private static final long DAY = FeatureManager.DAY_MILLIS;
    private static final long MINUTE = 60000;

    @Test
    public void trialLastsSevenDaysFromInstall() {
        Application app = TestApp.app();
        TestApp.installedDaysAgo(0);
        long left = FeatureManager.getThisAppRemainingTrialMillis(app);
        // Time passes between setting the install time and reading the remainder, so the value can
        // fall up to a minute short of seven days.
        assertTrue(String.valueOf(left), left <= 7 * DAY && left > 7 * DAY - MINUTE);
        assertTrue(FeatureManager.isStreamingAllowed());
        assertTrue(FeatureManager.isReverseStreamingAllowed());

        TestApp.installedDaysAgo(8);
        long over = FeatureManager.getThisAppRemainingTrialMillis(app);
        // Installed eight days ago, the remainder is about one day below zero, and both kinds of
        // streaming are refused.
        assertTrue(String.valueOf(over), over <= -DAY && over > -DAY - MINUTE);
        assertFalse(FeatureManager.isStreamingAllowed());
        assertFalse(FeatureManager.isReverseStreamingAllowed());

        // An install time one day in the future gives exactly 0 left and no streaming.
        TestApp.installedDaysAgo(-1);
        assertEquals(0, FeatureManager.getThisAppRemainingTrialMillis(app));
        assertFalse(FeatureManager.isStreamingAllowed());
    }
}
