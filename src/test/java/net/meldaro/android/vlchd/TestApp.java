package net.meldaro.android.vlchd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.lang.reflect.Field;

import net.meldaro.android.vlchd.util.FeatureManager;
import net.meldaro.android.vlchd.util.Preferences;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests do as the host: install the app at a given time and store devices as a user
 * would have.
 */
public final class TestApp {

    private TestApp() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Sets the first-install time (a second earlier, as no install happens in the same
     * millisecond as the check), and forgets FeatureManager's cached answers, which would
     * otherwise live on from an earlier test in the same sandbox.
     */
    public static void installedDaysAgo(double days) {
        Application app = app();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - (long) (days * FeatureManager.DAY_MILLIS) - 1000;
        try {
            for (String name : new String[] { "streamingAllowed", "reverseStreamingAllowed" }) {
                Field field = FeatureManager.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Stores the devices as [name, url, name, url, ...] and selects the first. */
    public static void storeDevices(String... namesAndUrls) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < namesAndUrls.length; i += 2) {
            json.append(i > 0 ? "," : "").append("{\"name\":\"").append(namesAndUrls[i])
                    .append("\",\"curl\":\"").append(namesAndUrls[i + 1]).append("\",\"surl\":\"\"}");
        }
        Preferences.putString(app(), R.string.key_device_list, json.append("]").toString());
        Preferences.putInteger(app(), R.string.key_device_index, 0);
    }
}
