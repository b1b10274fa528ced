// Stand-in for the maker's support library, which no registry serves: its Activity is an
// ActionBarSherlock activity, so the screens get getSupportActionBar() and ABS's menu callbacks.
package com.meldaro.android.support;

import com.actionbarsherlock.app.SherlockActivity;

public class Activity extends SherlockActivity {
}
