package net.meldaro.android.vlchd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import net.meldaro.android.vlchd.util.DialogManager;
import net.meldaro.android.vlchd.util.FeatureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

    private static final long DAY = FeatureManager.DAY_MILLIS;
    private static final long MINUTE = 60000;

    @Test
    public void trialLastsSevenDaysFromInstall() {
        Application app = TestApp.app();
        TestApp.installedDaysAgo(0);
        long left = FeatureManager.getThisAppRemainingTrialMillis(app);
        assertTrue(String.valueOf(left), left <= 7 * DAY && left > 7 * DAY - MINUTE);
        assertTrue(FeatureManager.isStreamingAllowed());
        assertTrue(FeatureManager.isReverseStreamingAllowed());

        TestApp.installedDaysAgo(8);
        long over = FeatureManager.getThisAppRemainingTrialMillis(app);
        assertTrue(String.valueOf(over), over <= -DAY && over > -DAY - MINUTE);
        assertFalse(FeatureManager.isStreamingAllowed());
        assertFalse(FeatureManager.isReverseStreamingAllowed());

        TestApp.installedDaysAgo(-1);
        assertEquals(0, FeatureManager.getThisAppRemainingTrialMillis(app));
        assertFalse(FeatureManager.isStreamingAllowed());
    }

    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = findPager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tutorialPagerHasTitles() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogManager.showTutorial(activity);
        ViewPager pager = findPager(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals("(1) " + activity.getString(R.string.help_title_1), pager.getAdapter().getPageTitle(0));
        assertEquals("(9) " + activity.getString(R.string.help_title_9), pager.getAdapter().getPageTitle(8));
    }
}
