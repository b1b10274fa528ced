/*
 * Shows a dialog listing saved favourite directories, with an add button that saves the current
 * directory and a pop-up menu that deletes entries. Loading, storing, finding the current
 * directory and opening a chosen one are delegated to a FavoritesAdapter. Two ready-made adapters
 * cover the computer's directories through the VLC config and action handler, and the device's
 * local file list kept in preferences. Each add or delete changes the in-memory list, refreshes
 * the list view and stores the whole list again.
 */
package net.meldaro.android.vlchd.gui.control;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import net.meldaro.android.vlchd.R;
import net.meldaro.android.vlchd.gui.act.VlcRemoteActivity;
import net.meldaro.android.vlchd.gui.data.JsonStringList;
import net.meldaro.android.vlchd.gui.util.PopUpManager;
import net.meldaro.android.vlchd.util.DialogManager;
import net.meldaro.android.vlchd.util.Preferences;
import net.meldaro.android.vlchd.util.Util;

public class FavoritesDialog {

	private final VlcRemoteActivity act;
	private final FavoritesAdapter favoritesAdapter;
	
	public FavoritesDialog(VlcRemoteActivity act, FavoritesAdapter favoritesAdapter) {
		this.act = act;
		this.favoritesAdapter = favoritesAdapter;
	}
	
	public void showFavoriteDialog() {
		// Loaded once per dialog; the adapter, click handlers and pop-up menu share this instance,
		// so changes show without reloading.
		final JsonStringList favorites = load();
		// Handed to showBareDialog and dismissed by the item click handler after a favourite is
		// opened.
		final DialogManager.DialogRef dialogRef = new DialogManager.DialogRef();
		final ListView listView = new ListView(act);
		final BaseAdapter baseAdapter = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = new TextView(act);
				}
				((TextView)convertView).setText(getItem(position).toString());
				// Padding is applied on every bind, so recycled rows get it too.
				int p = DialogManager.getPaddingPx(act, 10);
				((TextView)convertView).setPadding(p, p, p, p);
				return convertView;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return favorites.get(position);
			}
			
			@Override
			public int getCount() {
				return favorites.size();
			}
		};
		listView.setAdapter(baseAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				browse(favorites.get(position));
				dialogRef.dismiss();
			}
		});
		Button addButton = new Button(act);
		addButton.setText(R.string.options_menu_fav_add_button);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cd = getCD();
				// When no current directory is known, nothing is added.
				if (cd != null) {
					// A trailing parent entry ".." is removed before the duplicate check, so "/a/.."
					// is stored as "/a/" and "/a..b" stays as it is.
					cd = cd.replaceAll("([/\\\\])\\.\\.$", "$1");
					// Duplicates are compared after the trimming above; a repeat only shows a
					// toast.
					if (!favorites.contains(cd)) {
						favorites.add(cd);
						baseAdapter.notifyDataSetChanged();
						store(favorites);
					} else {
						Util.showToast(act, R.string.msg_fav_duplicate);
					}					
				}
			}
		});
		setupPopupMenu(listView, favorites);
		int p = DialogManager.getPaddingPx(act, 4);
		addButton.setPadding(p, p, p, p);
		ViewGroup layout = DialogManager.createLinearLayout(act, true);
		layout.addView(addButton);
		layout.addView(listView);
		DialogManager.showBareDialog(layout, act.getString(R.string.options_menu_fav_computer), dialogRef);
	}
	
	/**
	 * Attaches a pop-up menu with a single delete action to the favourites list; deleting removes
	 * the entry picked by the code the pop-up manager passes, stores the shortened list and
	 * refreshes the list view.
	 */
	private void setupPopupMenu(final ListView listView, final JsonStringList favorites) {
		PopUpManager<String> pum = new PopUpManager<String>(act);
		pum.registerForPopUpListener(listView);
		final int[] menuNameStringIds = new int[] {
				R.string.context_menu_fav_delete,
		};
		pum.setMenuSelector(new PopUpManager.MenuSelector<String>() {
			@Override
			public PopUpManager.MenuX selectMenu(String data) {
				return new PopUpManager.MenuX(data, menuNameStringIds);
			}
		});
		pum.setMenuItemClickListener(new PopUpManager.OnMenuItemClickListener<String>() {

			@Override
			public boolean onMenuItemClick(int menuNameId, String data, int code) {
				boolean handled = true;
				switch(menuNameId) {
					case R.string.context_menu_fav_delete:
						favorites.remove(code);
						FavoritesDialog.this.store(favorites);
						((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
						break;
					// Any menu id other than delete is reported as not handled.
					default:
						handled = false;
						break;
				}
				return handled;
			}
		});
	}
	
	private JsonStringList load() {
		return favoritesAdapter.load(act);
	}
	
	private void store(JsonStringList favorites) {
		favoritesAdapter.store(act, favorites);
	}
	
	private String getCD() {
		return favoritesAdapter.getCD(act);
	}
	
	private void browse(String path) {
		favoritesAdapter.browse(act, path);
	}
	
	/**
	 * One source of favourites; each method receives the activity because the adapters are shared
	 * static instances with no state of their own.
	 */
	public static interface FavoritesAdapter {
		JsonStringList load(VlcRemoteActivity act);
		void store(VlcRemoteActivity act, JsonStringList favorites);
		String getCD(VlcRemoteActivity act);
		void browse(VlcRemoteActivity act, String path);
	}
	
	/**
	 * Favourites of the remote computer, kept in the VLC config, with the current directory and
	 * browsing taken from the activity's action handler.
	 */
	public static final FavoritesAdapter COMPUTER_FAVORITES = new FavoritesAdapter() {
		
		@Override
		public JsonStringList load(VlcRemoteActivity act) {
			return act.getVlcConfig().getFavorites();
		}
		
		@Override
		public void store(VlcRemoteActivity act, JsonStringList favorites) {
			act.getVlcConfig().storeFavorites(favorites);
		}
		
		@Override
		public String getCD(VlcRemoteActivity act) {
			return act.getActionHandler().getCD();
		}
		
		@Override
		public void browse(VlcRemoteActivity act, String path) {
			act.getActionHandler().browseDirectory(path);
		}
	};
	
	/**
	 * Favourites of this device, kept as a JSON string list in preferences; the current directory
	 * and browsing come from the FileListAdapter of the device_filelist view, which must be
	 * present in the activity's layout.
	 */
	public static final FavoritesAdapter DEVICE_FAVORITES = new FavoritesAdapter() {
		
		
		@Override
		public JsonStringList load(VlcRemoteActivity act) {
			String jsonStr = Preferences.getString(act, deviceFavoritesKey());
			// Reads back what store wrote through the list's toString, so both sides must keep the
			// same format.
			return JsonStringList.create(jsonStr);
		}
		
		@Override
		public void store(VlcRemoteActivity act, JsonStringList favorites) {
			String jsonStr = favorites.toString();
			Preferences.putString(act, deviceFavoritesKey(), jsonStr);
		}
		
		@Override
		public String getCD(VlcRemoteActivity act) {
			ListView fileListView = (ListView) act.findViewById(R.id.device_filelist);
			FileListAdapter localFileListAdapter = (FileListAdapter) fileListView.getAdapter();
			return localFileListAdapter.getCurrentPath();
		}
		
		@Override
		public void browse(VlcRemoteActivity act, String path) {
			ListView fileListView = (ListView) act.findViewById(R.id.device_filelist);
			FileListAdapter localFileListAdapter = (FileListAdapter) fileListView.getAdapter();
			localFileListAdapter.navigate(path);
		}
		
		private int deviceFavoritesKey() {
			return R.string.key_local_favorites;
		}
	};
}
