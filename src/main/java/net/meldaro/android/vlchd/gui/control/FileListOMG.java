/*
 * Adds a star action for the computer favourites dialog to the options menu and opens that dialog
 * when it is picked; the dialog is built once per generator around the given favourites source.
 */
package net.meldaro.android.vlchd.gui.control;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import net.meldaro.android.vlchd.R;
import net.meldaro.android.vlchd.gui.act.VlcRemoteActivity;
import net.meldaro.android.vlchd.gui.util.OptionsMenuManager;
import net.meldaro.android.vlchd.util.FeatureManager;

public class FileListOMG implements OptionsMenuManager.OptionsMenuGenerator {

	private FavoritesDialog favoritesDialog;
		
	public FileListOMG(VlcRemoteActivity vlca, FavoritesDialog.FavoritesAdapter favoritesAdapter) {
		favoritesDialog = new FavoritesDialog(vlca, favoritesAdapter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (FeatureManager.isStreamingAllowed()) {
			// The string resource id doubles as the item id, which onOptionsItemSelected matches;
			// the item is added only when streaming is allowed.
			MenuItem menuItem = menu.add(0, R.string.options_menu_fav_computer, 0, R.string.options_menu_fav_computer);
			menuItem.setIcon(android.R.drawable.btn_star_big_on);				
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		if (item.getItemId() == R.string.options_menu_fav_computer) {
			showComputerFavorites();
			handled = true;
		} else {
			handled = false;
		}
		return handled;
	}
	
    private void showComputerFavorites() {
    	favoritesDialog.showFavoriteDialog();
    }
}
