// Stand-in for the maker's support library, which no registry serves: its ListActivity is an
// ActionBarSherlock list activity, so the screens get getSupportActionBar() and ABS's menu callbacks.
package com.meldaro.android.support;

import com.actionbarsherlock.app.SherlockListActivity;

public class ListActivity extends SherlockListActivity {
}
