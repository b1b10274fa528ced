/*
 * Loads the general settings screen from XML and makes the licences entry open a notice dialog
 * built from three string arrays.
 */
package net.meldaro.android.vlchd.gui.act;

import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import net.meldaro.android.vlchd.R;
import net.meldaro.android.vlchd.util.DialogManager;

/**
 * General settings, and the licences of the libraries the app ships.
 */
public class VlcPreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // The preferences XML must contain a preference under this key, since the click listener
        // is set on whatever findPreference returns.
        findPreference(getString(R.string.key_licenses)).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Resources res = getResources();
                        // The three arrays are read from resources at click time and handed over
                        // side by side, names first, then licences, then texts.
                        DialogManager.showNoticeDialog(VlcPreferenceActivity.this,
                                res.getStringArray(R.array.notice_names),
                                res.getStringArray(R.array.notice_licenses),
                                res.getStringArray(R.array.notice_texts));
                        return true;
                    }
                });
    }
}
