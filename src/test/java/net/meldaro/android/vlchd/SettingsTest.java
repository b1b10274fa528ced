/*
 * Checks the preference screens in three ways. It checks that every user preference key is on the
 * general or the sout screen. It checks that an override controller URL with a password, set while
 * the remote screen is paused, is used once that screen resumes. It checks that the licences entry
 * opens a list dialog whose item opens a second dialog with the licence text. A fresh FakeVlc
 * server is created before each test and stopped after it.
 */
package net.meldaro.android.vlchd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;
import android.widget.TextView;

import net.meldaro.android.vlchd.gui.act.SoutPreferenceActivity;
import net.meldaro.android.vlchd.gui.act.VlcPreferenceActivity;
import net.meldaro.android.vlchd.gui.act.VlcRemoteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * New for each test; tearDown stops it even when an assertion fails.
     */
    private FakeVlc vlc;

    @Before
    public void setUp() throws Exception {
        vlc = new FakeVlc();
        TestApp.installedDaysAgo(0);
    }

    @After
    public void tearDown() {
        vlc.stop();
    }

    /** J13: every preference the code reads from the user can be set on the two screens. */
    @Test
    public void everyUserKeyIsOnAScreen() {
        PreferenceActivity general = Robolectric.buildActivity(VlcPreferenceActivity.class).setup().get();
        PreferenceActivity sout = Robolectric.buildActivity(SoutPreferenceActivity.class).setup().get();
        // This is the list to extend when the code starts reading another user preference; each
        // key must be findable on at least one of the two screens.
        int[] keys = { R.string.key_override_control_url, R.string.key_controller_url, R.string.key_override_stream_url,
                R.string.key_streaming_url, R.string.key_seek_delta, R.string.key_search_url_1, R.string.key_search_url_2,
                R.string.key_search_url_3, R.string.key_auto_open_stream, R.string.key_auto_rotate_video,
                R.string.key_legacy_mode, R.string.key_default_fb_path, R.string.key_local_path_default,
                R.string.key_reverse_streaming_port, R.string.key_sout_override, R.string.key_sout_main,
                R.string.key_sout_vb, R.string.key_sout_ab, R.string.key_sout_width, R.string.key_sout_heigth,
                R.string.key_sout_st_port, R.string.key_sout_st_path, R.string.key_sout_local, R.string.key_sout_remote };
        for (int key : keys) {
            String name = general.getString(key);
            // The key's name is the failure message, so a missing key is reported by name.
            assertTrue(name, general.findPreference(name) != null || sout.findPreference(name) != null);
        }
    }

    /** J13 and the credentials mend: an override URL with a password set in Preferences takes effect on return. */
    @Test
    public void overrideUrlWithPasswordTakesEffectOnReturn() {
        // The fake server now needs a password, while the stored device URL carries none.
        vlc.password = "secret";
        TestApp.storeDevices("pc", vlc.url());
        ActivityController<VlcRemoteActivity> remote = Robolectric.buildActivity(VlcRemoteActivity.class).setup();
        FakeVlc.await(() -> remote.get().getSupportActionBar().getCustomView() != null);
        // At this point the server has recorded no request, and the action bar's custom view is
        // showing; the later awaits expect it to go away once the password is in place.
        assertTrue(vlc.requests.isEmpty());

        // The remote screen is paused before the edit and resumed after it, so the new URL must be
        // picked up on resume and not only at creation.
        remote.pause();
        PreferenceActivity prefs = Robolectric.buildActivity(VlcPreferenceActivity.class).setup().get();
        ((CheckBoxPreference) prefs.findPreference(prefs.getString(R.string.key_override_control_url))).setChecked(true);
        ((EditTextPreference) prefs.findPreference(prefs.getString(R.string.key_controller_url)))
                .setText(vlc.url().replace("http://", "http://:secret@"));
        remote.resume();
        // Success is seen from the server side as a status.xml request, then from the screen side
        // as the custom view being removed.
        FakeVlc.await(() -> !vlc.requestsWith("/requests/status.xml").isEmpty());
        FakeVlc.await(() -> remote.get().getSupportActionBar().getCustomView() == null);
        // The activity is torn down here because tearDown only stops the server.
        remote.pause().stop().destroy();
    }

    /** J15: the licences entry lists the shipped libraries; a tap shows the licence text. */
    @Test
    public void licencesListLibrariesAndShowText() {
        PreferenceActivity prefs = Robolectric.buildActivity(VlcPreferenceActivity.class).setup().get();
        Preference licences = prefs.findPreference(prefs.getString(R.string.key_licenses));
        // Calls the click listener directly; it must return true, which marks the click as
        // handled.
        assertTrue(licences.getOnPreferenceClickListener().onPreferenceClick(licences));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The list is taken as the second child of the dialog's view, so this depends on the
        // dialog's layout order.
        ListView list = (ListView) ((android.view.ViewGroup) shadowOf(dialog).getView()).getChildAt(1);
        assertEquals(4, list.getAdapter().getCount());
        // Four libraries are listed, and the third is matched by its full label.
        assertEquals("NanoHTTPD (BSD 3-Clause License)", list.getAdapter().getItem(2));
        shadowOf(list).performItemClick(2);
        AlertDialog text = (AlertDialog) ShadowDialog.getLatestDialog();
        // The tap must open a new dialog, not reuse the list dialog.
        assertFalse(text == dialog);
        TextView body = (TextView) ((android.view.ViewGroup) shadowOf(text).getView()).getChildAt(0);
        assertNotNull(body);
        // Only the license identifier is checked, not the full text.
        assertTrue(body.getText().toString().contains("BSD-3-Clause"));
    }
}
