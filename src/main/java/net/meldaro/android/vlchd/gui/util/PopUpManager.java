/*
 * Builds context menus for a single view or for each row of a ListView, and reports item clicks
 * together with the data object behind them. For each menu, a MenuSelector turns the data object
 * into a MenuX with a title and a list of string resource ids. Each id is used both as the item id
 * and as the item's title. When an item is clicked, the OnMenuItemClickListener gets the id, the
 * data object and either the code given at registration or the list position.
 */
package net.meldaro.android.vlchd.gui.util;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class PopUpManager<T> {

	/**
	 * A shared empty array, so the menu-building loops add nothing when there is no selector or no
	 * ids.
	 */
	public static final int[] EMPTY_ID_ARRAY = new int[0];

	/**
	 * The listener is read when an item is clicked, not when the menu is registered, so replacing
	 * it later also affects menus that are already registered.
	 */
	protected OnMenuItemClickListener<T> menuItemClickListener;

	/**
	 * The selector is read each time a menu is built, so each long press uses the current
	 * selector.
	 */
	private MenuSelector<T> menuSelector;

	private final Activity activity;

	public PopUpManager(Activity activity) {
		this.activity = activity;
	}

	public void setMenuSelector(MenuSelector<T> menuSelector) {
		this.menuSelector = menuSelector;
	}

	public void setMenuItemClickListener(OnMenuItemClickListener<T> menuItemClickListener) {
		this.menuItemClickListener = menuItemClickListener;
	}

	/**
	 * Wraps a fixed title and fixed ids in a selector that ignores the data object, so every menu
	 * comes out the same.
	 */
	public void setMenuNameStringIds(final int[] menuNameStringIds, final String title) {
		setMenuSelector(new MenuSelector<T>() {
			@Override
			public MenuX selectMenu(T dataObject) {
				return new MenuX(title, menuNameStringIds);
			}
		});
	}

	/**
	 * Registers the view for a context menu built from the menu selector
	 */
	public void registerForPopUpListener(final View view, final T dataObject, final int code) {
		// registerForContextMenu makes the activity the view's menu listener. The next call
		// replaces that listener with this one, so the activity's own onCreateContextMenu is not
		// used for this view.
		activity.registerForContextMenu(view);
		view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, final View v, ContextMenu.ContextMenuInfo menuInfo) {
				final T fDataObject = dataObject;
				final int fCode = code;
				int[] menuNameStrings = EMPTY_ID_ARRAY;
				String title = null;
				if (menuSelector != null) {
					MenuX menuX = menuSelector.selectMenu(dataObject);
					if (menuX != null) {
						if (menuX.menuNameStringIds != null) {
							menuNameStrings = menuX.menuNameStringIds;
						}
						title = menuX.title;
					}
				}
				if (title != null) {
					menu.setHeaderTitle(title);
				}
				for (int i = 0; i < menuNameStrings.length; i++) {
					final int fMenuId = menuNameStrings[i];
					// The string id serves as the item id and as the title resource, and i fixes
					// the order. For example, ids {a, b} give items a then b.
					menu.add(Menu.NONE, fMenuId, i, fMenuId);
					// getItem(i) finds the item that was just added only if the menu had no items
					// before this loop.
					MenuItem fMenuItem = menu.getItem(i);
					fMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							// The third argument is the code captured when the view was
							// registered.
							return (menuItemClickListener != null) ? menuItemClickListener.onMenuItemClick(fMenuId, fDataObject, fCode) : false;
						}
					});
				}
			}
		});
	}

	/**
	 * Registers the list for a context menu per item, built from the menu selector
	 */
	public void registerForPopUpListener(final ListView listView) {
		activity.registerForContextMenu(listView);
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, final View v, ContextMenu.ContextMenuInfo menuInfo) {
				// Holds the adapter position of the row that was long-pressed. If it is null, no
				// menu is built.
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				if (info != null) {
					final int fPosition = info.position;
					@SuppressWarnings("unchecked")
					final T fDataObject = (T) listView.getAdapter().getItem(info.position);
					int[] menuNameStrings = EMPTY_ID_ARRAY;
					String title = null;
					if (menuSelector != null) {
						MenuX menuX = menuSelector.selectMenu(fDataObject);
						if (menuX != null) {
							if (menuX.menuNameStringIds != null) {
								menuNameStrings = menuX.menuNameStringIds;
							}
							title = menuX.title;
						}
					}
					if (title != null) {
						menu.setHeaderTitle(title);
					}
					for (int i = 0; i < menuNameStrings.length; i++) {
						final int fMenuId = menuNameStrings[i];
						menu.add(Menu.NONE, fMenuId, i, fMenuId);
						MenuItem fMenuItem = menu.getItem(i);
						fMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								// The third argument is the row's adapter position.
								return (menuItemClickListener != null) ? menuItemClickListener.onMenuItemClick(fMenuId, fDataObject, fPosition) : false;
							}
						});
					}
				}
			}
		});
	}

	public interface MenuSelector<T> {
		public MenuX selectMenu(T dataObject);
	}

	/**
	 * A null title means no header is set, and null ids mean no items are added.
	 */
	public static class MenuX {
		public String title;
		public int[] menuNameStringIds;

		public MenuX(String title, int[] menuNameStringIds) {
			this.title = title;
			this.menuNameStringIds = menuNameStringIds;
		}
	}

	public interface OnMenuItemClickListener<T> {
		public boolean onMenuItemClick(int menuId, T dataObject, int position);
	}

}
