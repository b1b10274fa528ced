/*
 * Lets several parts of one activity share its options menu by registering a menu generator under
 * any key object. Calling activate chooses which generator answers. The activity's own menu
 * callbacks must be forwarded to onCreateOptionsMenu and onOptionsItemSelected, which pass them to
 * the active generator.
 */
package net.meldaro.android.vlchd.gui.util;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.meldaro.android.support.Activity;

import java.util.HashMap;
import java.util.Map;

public class OptionsMenuManager {

	private final Activity activity;
	private Map<Object, OptionsMenuGenerator> mapOptionsMenuCreator;
	private Object activeKey;

	public OptionsMenuManager(Activity activity) {
		this.activity = activity;
		mapOptionsMenuCreator = new HashMap<Object, OptionsMenuGenerator>();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		OptionsMenuGenerator value = mapOptionsMenuCreator.get(activeKey);
		// Returns false, so no menu is shown, when no generator is registered under the active
		// key, including before any activate call.
		return (value != null) ? value.onCreateOptionsMenu(menu) : false;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		OptionsMenuGenerator value = mapOptionsMenuCreator.get(activeKey);
		return (value != null) ? value.onOptionsItemSelected(item) : false;
	}

	public void activate(Object key) {
		activeKey = key;
		// Invalidating makes the activity rebuild its menu, which routes the rebuild through the
		// newly active generator.
		activity.invalidateOptionsMenu();
	}

	public void register(Object key, OptionsMenuGenerator omg) {
		mapOptionsMenuCreator.put(key, omg);
	}

	public void unregister(Object key) {
		// activeKey is left as it is, so if the active key is removed, the menu callbacks return
		// false until another key is activated.
		mapOptionsMenuCreator.remove(key);
	}

	public interface OptionsMenuGenerator {

		public boolean onCreateOptionsMenu(Menu menu);

		public boolean onOptionsItemSelected(MenuItem item);
	}
}
