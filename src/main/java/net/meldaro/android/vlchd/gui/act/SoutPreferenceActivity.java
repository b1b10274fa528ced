package net.meldaro.android.vlchd.gui.act;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import net.meldaro.android.vlchd.R;

/**
 * Stream output settings: the sout template and its variables, and the local and remote sout.
 */
public class SoutPreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.sout_preferences);
    }
}
