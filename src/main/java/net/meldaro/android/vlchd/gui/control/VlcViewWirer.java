/*
 * Binds the widgets of the remote-control activity to its action handler: the time and volume seek
 * bars, the playlist, the remote file browser, the on-device file browser, the cover art and the
 * page switcher. Each wire method looks up its widget by id and does nothing when the layout lacks
 * it. The three popup managers each belong to one list. Each gets a menu selector, which picks the
 * menu for a row's data object, and a click listener, which maps the chosen string id to an action
 * handler call. The list then registers with it. The pager builds its pages from views already in
 * the activity layout. It detaches each view from its parent and hands it to the pager as a page.
 */
package net.meldaro.android.vlchd.gui.control;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.viewpagerindicator.TitlePageIndicator;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.meldaro.android.vlchd.R;
import net.meldaro.android.vlchd.gui.act.VlcRemoteActivity;
import net.meldaro.android.vlchd.gui.control.FileListAdapter.FileCallback;
import net.meldaro.android.vlchd.gui.control.FileListAdapter.FileItem;
import net.meldaro.android.vlchd.gui.util.OptionsMenuManager;
import net.meldaro.android.vlchd.gui.util.PopUpManager;
import net.meldaro.android.vlchd.gui.util.PopUpManager.MenuX;
import net.meldaro.android.vlchd.gui.view.CoverView;
import net.meldaro.android.vlchd.httpinterface.control.HttpInterface;
import net.meldaro.android.vlchd.httpinterface.util.PlayTime;
import net.meldaro.android.vlchd.httpinterface.xmlentities.FileInfo;
import net.meldaro.android.vlchd.httpinterface.xmlentities.PlaylistItem;
import net.meldaro.android.vlchd.util.FeatureManager;
import net.meldaro.android.vlchd.util.GenericListAdapter;
import net.meldaro.android.vlchd.util.GenericListAdapter.ViewCreateListener;
import net.meldaro.android.vlchd.util.Preferences;
import net.meldaro.android.vlchd.util.SimplePagerAdapter;
import net.meldaro.android.vlchd.util.Util;

/**
 * Holds the activity, the handler that performs all player actions, and one popup manager per list
 * so each list keeps its own menus.
 */
public class VlcViewWirer {
	private VlcRemoteActivity act;
	private VlcActionHandler actionHandler;
	private PopUpManager<PlaylistItem> playlistPUM;
	private PopUpManager<FileInfo> fileListPUM;
	private PopUpManager<FileItem> deviceFilelistPUM;

	/**
	 * The action handler is read once here, so every listener created later by the wire methods
	 * calls this same instance.
	 */
	public VlcViewWirer(VlcRemoteActivity act) {
		this.act = act;
		this.actionHandler = act.getActionHandler();
		this.playlistPUM = new PopUpManager<PlaylistItem>(act);
		this.fileListPUM = new PopUpManager<FileInfo>(act);
		this.deviceFilelistPUM = new PopUpManager<FileItem>(act);
	}

	/**
	 * Forwards drags on the time bar to the handler as seek positions. The bar's progress value is
	 * used directly as the seek argument.
	 */
	public void wireTimeSeekBar() {
		SeekBar sbt = (SeekBar) act.findViewById(R.id.seekbar_time);
		if (sbt != null) {
			OnSeekBarChangeListener listener = new OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Only user drags seek; when code moves the bar to show playback progress,
					// fromUser is false, so the player is not sent a seek back.
					if (fromUser)
						actionHandler.seek(progress);
				}
			};
			sbt.setOnSeekBarChangeListener(listener);
		}
	}

	/**
	 * Same pattern as the time bar, with progress passed as the volume level.
	 */
	public void wireVolumeSeekBar() {
		SeekBar sbv = (SeekBar) act.findViewById(R.id.seekbar_volume);
		if (sbv != null) {
			OnSeekBarChangeListener listener = new OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Ignoring programmatic progress keeps volume updates from the player from
					// being echoed back as new volume commands.
					if (fromUser)
						actionHandler.volume(progress);
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			};
			sbv.setOnSeekBarChangeListener(listener);
		}
	}

	/**
	 * Sets up the playlist: a long-press popup to play or delete an entry, row rendering through a
	 * view-create callback, and tap-to-play.
	 */
	public void wirePlaylistView() {
		ListView playlistView = (ListView) act.findViewById(R.id.playlist);
		if (playlistView != null) {

			// Every playlist entry gets the same two options, titled with the entry's name.
			final int[] menuNameStringIds = { R.string.menu_play_item,
			R.string.menu_delete_from_playlist };
			playlistPUM.setMenuSelector(new PopUpManager.MenuSelector<PlaylistItem>() {
				@Override
				public MenuX selectMenu(PlaylistItem dataObject) {
					return new MenuX(dataObject.name, menuNameStringIds);
				}
			});
			playlistPUM.setMenuItemClickListener(new PopUpManager.OnMenuItemClickListener<PlaylistItem>() {
				@Override
				public boolean onMenuItemClick(int menuNameId, PlaylistItem dataObject, int code) {
					switch (menuNameId) {
					case R.string.menu_play_item:
						actionHandler.playAt(code);
						break;
					case R.string.menu_delete_from_playlist:
						actionHandler.deleteAt(code);
						break;
					}
					return false;
				}
			});

			// The adapter starts with an empty list; rows appear only once items are put into this
			// adapter.
			List<PlaylistItem> pl = new LinkedList<PlaylistItem>();
			final GenericListAdapter<PlaylistItem> playlistAdapter = new GenericListAdapter<PlaylistItem>(act, pl);
			playlistView.setAdapter(playlistAdapter);

			// Reuses the recycled row when the list offers one and inflates a new playlist_entry
			// only otherwise.
			final ViewCreateListener viewCreateListener = new ViewCreateListener() {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					LinearLayout v;
					if (convertView == null) {
						v = (LinearLayout) playlistAdapter.inflate(R.layout.playlist_entry, null);
					} else {
						v = (LinearLayout) convertView;
					}

					PlaylistItem pi = playlistAdapter.getItem(position);

					// view-pattern
					if (pi != null) {
						TextView tvTitle = (TextView) v.findViewById(R.id.pl_tv_item_title);
						TextView tvTime = (TextView) v.findViewById(R.id.pl_tv_item_time);
						TextView tvInfo = (TextView) v.findViewById(R.id.pl_tv_item_info);
						ImageView iv = (ImageView) v.findViewById(R.id.pl_iv_item_icon);
						// All four child views must exist before anything is filled in; otherwise
						// the row is returned unchanged.
						if (tvTitle != null && tvTime != null && tvInfo != null && iv != null) {

							tvTitle.setText(pi.toString());

							String timeString = pi.duration;
							if (timeString != null) {
								// The duration string is parsed into a PlayTime, and its seconds
								// value is formatted back for display.
								PlayTime pt = PlayTime.inferTimeString(timeString);
								tvTime.setText(PlayTime.secondsToString(pt.getCurrentSeconds()));
							}

							String filePath = pi.getPath();
							if (filePath != null) {
								// The item's path is shown after HttpInterface.decode, rather than
								// as the raw stored value.
								tvInfo.setText(HttpInterface.decode(filePath));
							}

							// Only the literal value "current" marks the playing entry. Both
							// branches set appearance, typeface and icon, so a recycled row never
							// keeps the bold style or play icon of a previous entry.
							if (pi.current != null && ("current".equals(pi.current))) {
								tvTitle.setTextAppearance(act, android.R.style.TextAppearance_Medium);
								tvTitle.setTypeface(null, Typeface.BOLD);
								iv.setImageResource(android.R.drawable.ic_media_play);
							} else {
								tvTitle.setTextAppearance(act, android.R.style.TextAppearance_Medium);
								tvTitle.setTypeface(null, Typeface.NORMAL);
								iv.setImageResource(android.R.drawable.ic_media_pause);
							}
						}
					}

					return v;
				}
			};
			playlistAdapter.registerViewCreateListener(viewCreateListener);

			// Attaches the popup manager to the list so long presses open the menu chosen by the
			// selector above.
			playlistPUM.registerForPopUpListener(playlistView);

			OnItemClickListener itemClicklistener = new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> av, View v, int position, long id) {
					Util.v("click");
					// A plain tap plays the entry at the tapped position.
					actionHandler.playAt(position);
				}
			};
			playlistView.setOnItemClickListener(itemClicklistener);
		}
	}

	/**
	 * Sets up the remote file browser: the popup menus differ for files and directories, rows show
	 * size and date for files, and a tap either opens the popup or enters the directory.
	 */
	public void wireFileListView() {
		ListView fileListView = (ListView) act.findViewById(R.id.filelist);
		if (fileListView != null) {

			final int[] menuNameStringIds;
			// The stream-play option is offered only when the feature manager allows streaming,
			// giving either three or two file options.
			if (FeatureManager.isStreamingAllowed()) {
				menuNameStringIds = new int[] { R.string.menu_fl_normal_play, R.string.menu_fl_normal_queue,
						R.string.menu_fl_stream_play };
			} else {
				menuNameStringIds = new int[] { R.string.menu_fl_normal_play, R.string.menu_fl_normal_queue };
			}
			// Directories only offer queueing.
			final int[] menuNameStringIdsForDirectory = new int[] { R.string.menu_fl_normal_queue };
			fileListPUM.setMenuSelector(new PopUpManager.MenuSelector<FileInfo>() {
				@Override
				public MenuX selectMenu(FileInfo dataObject) {
					// Any type other than "file", including null, gets the directory menu.
					if ("file".equals(dataObject.type)) {
						return new MenuX(dataObject.name, menuNameStringIds);
					} else {
						// menu options for directories
						return new MenuX(dataObject.name, menuNameStringIdsForDirectory);
					}
				}
			});
			fileListPUM.setMenuItemClickListener(new PopUpManager.OnMenuItemClickListener<FileInfo>() {
				@Override
				public boolean onMenuItemClick(int menuNameId, FileInfo dataObject, int code) {
					// actions for files
					if ("file".equals(dataObject.type)) {
						switch (menuNameId) {
						case R.string.menu_fl_normal_play:
							actionHandler.playFileAsNormal(dataObject.path);
							break;
						case R.string.menu_fl_normal_queue:
							actionHandler.queueFileAsNormal(dataObject.path);
							break;
						case R.string.menu_fl_stream_play:
							actionHandler.playFileAsStream(dataObject.path);
							break;
						case R.string.menu_fl_stream_queue:
							actionHandler.queueFileAsStream(dataObject.path);
							break;
						}
					} else {
						// actions for directories
						actionHandler.queueDir(dataObject.path);
					}
					return false;
				}
			});

			// Starts empty like the playlist adapter.
			final List<FileInfo> fl = new LinkedList<FileInfo>();
			final GenericListAdapter<FileInfo> fileListAdapter = new GenericListAdapter<FileInfo>(act, fl);
			fileListView.setAdapter(fileListAdapter);

			final ViewCreateListener viewCreateListener = new ViewCreateListener() {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					LinearLayout v;
					if (convertView == null) {
						v = (LinearLayout) fileListAdapter.inflate(R.layout.filelist_entry, null);
					} else {
						v = (LinearLayout) convertView;
					}

					FileInfo fileInfo = fileListAdapter.getItem(position);

					// view-pattern
					if (fileInfo != null) {
						TextView tvTitle = (TextView) v.findViewById(R.id.fl_tv_item_title);
						TextView tvInfo = (TextView) v.findViewById(R.id.fl_tv_item_info);
						TextView tvSize = (TextView) v.findViewById(R.id.fl_tv_item_size);
						ImageView iv = (ImageView) v.findViewById(R.id.fl_iv_item_icon);
						// Rendering is skipped unless all four child views are present.
						if (tvTitle != null && tvSize != null && tvInfo != null && iv != null) {

							tvTitle.setText(fileInfo.toString());

							// Files show their date and a human-readable size, and both fields are
							// made visible again, since a recycled row may have hidden them for a
							// directory.
							if (fileInfo.type != null && "file".equals(fileInfo.type)) {
								String fileDate = getFileDate(fileInfo);
								tvInfo.setText(fileDate);
								String fileSize = "";
								if (fileInfo.size != null) {
									// The size field is parsed as a number before formatting; a
									// null size shows an empty string.
									fileSize = Util.readableFileSize(new Long(fileInfo.size));
								}
								tvSize.setText(fileSize);
								tvInfo.setVisibility(View.VISIBLE);
								tvSize.setVisibility(View.VISIBLE);

								iv.setImageResource(R.drawable.file_play);
							} else if (fileInfo.type != null && !"file".equals(fileInfo.type)) {
								// Directories still get their date text set, but both info and
								// size fields are hidden, so only title and folder icon show.
								String fileDate = getFileDate(fileInfo);
								tvInfo.setText(fileDate);

								tvSize.setText("");// no size for directories
								tvInfo.setVisibility(View.GONE);
								tvSize.setVisibility(View.GONE);

								iv.setImageResource(R.drawable.ic_menu_archive);
							}
						}
					}

					return v;
				}
			};
			fileListAdapter.registerViewCreateListener(viewCreateListener);

			fileListPUM.registerForPopUpListener(fileListView);

			// click behaviour in folder view
			OnItemClickListener itemClicklistener = new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View v, int position, long id) {

					// Files open the activity's context menu on the tapped row, so a tap offers
					// the same choices as the popup. Directories are browsed into through the
					// handler.
					FileInfo fileInfo = fileListAdapter.getItem(position);
					if ("file".equals(fileInfo.type)) {
						act.openContextMenu(v);
					} else {
						actionHandler.browseDirectory(fileInfo.path);
					}
				}
			};
			fileListView.setOnItemClickListener(itemClicklistener);
		}
	}

	/**
	 * Prefers the ready-made date string. Otherwise it treats modificationTime as seconds since
	 * the epoch and formats it as milliseconds. For example "1500" becomes 1500000 ms. A value
	 * that does not parse as a long is returned as the raw string, and with neither field set the
	 * result is empty.
	 */
	private static String getFileDate(FileInfo fileInfo) {
		String fileDate = "";
		if (fileInfo.date != null) {
			fileDate = fileInfo.date;
		} else if (fileInfo.modificationTime != null) {
			fileDate = fileInfo.modificationTime;
			try {
				fileDate = Util.convertUtcMillisecondsToVlcDatetimeString(Long.parseLong(fileDate) * 1000L, false);
			} catch (NumberFormatException e) {
			}
		}
		return fileDate;
	}

	/**
	 * Sets up the on-device file browser, used to pick local files for reverse streaming. Its
	 * adapter walks the device filesystem and reports directory changes back to the header text.
	 */
	public void wireDeviceFileListView() {
		ListView fileListView = (ListView) act.findViewById(R.id.device_filelist);
		if (fileListView != null) {

			final int[] menuNameStringIds = new int[] { R.string.menu_dfl_stream_play };

			deviceFilelistPUM.setMenuSelector(new PopUpManager.MenuSelector<FileItem>() {
				@Override
				public MenuX selectMenu(FileItem dataObject) {
					// Only files get a menu; directories yield null.
					if (dataObject.isFile) {
						return new MenuX(dataObject.fileName, menuNameStringIds);
					}
					return null;
				}
			});

			// The start directory comes from preferences, falling back to the external storage
			// root when none is stored.
			String path = Preferences.getString(act, R.string.key_local_path_default);
			if (path == null) {
				path = Environment.getExternalStorageDirectory().getAbsolutePath();
			}
			// The header is set to the start path here because the directory-change callback below
			// only fires on later navigation.
			setDeviceFileBrowserDirectory(path);
			final FileListAdapter localFileListAdapter = new FileListAdapter(act, path);

			fileListView.setAdapter(localFileListAdapter);

			// Keeps the header text in step with the adapter's current directory as the user
			// navigates.
			localFileListAdapter.getFileEventManager().setOnCurrentDirChangedListener(new FileCallback() {
				@Override
				public boolean callback(final String fileName) {
					setDeviceFileBrowserDirectory(fileName);
					return false;
				}
			});

			deviceFilelistPUM.setMenuItemClickListener(new PopUpManager.OnMenuItemClickListener<FileItem>() {

				@Override
				public boolean onMenuItemClick(int menuNameId, FileItem dataObject, int code) {
					if (dataObject.isFile) {
						switch (menuNameId) {
						case R.string.menu_dfl_stream_play:
							// Menu items carry only the relative file name, so the adapter
							// resolves it against its current directory before streaming.
							act.getReverseStreamingManager().stream(
									localFileListAdapter.getAbsoluteNameFromRelative(dataObject.fileName));
							break;
						}
					}
					return false;
				}
			});
			deviceFilelistPUM.registerForPopUpListener(fileListView);

			// click behaviour in folder view
			OnItemClickListener itemClicklistener = new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View v, int position, long id) {

					FileItem fileItem = localFileListAdapter.getItem(position);
					if (fileItem.isFile) {
						act.openContextMenu(v);
					} else {
						// Directories are entered within the adapter itself rather than through
						// the action handler.
						localFileListAdapter.navigate(fileItem.fileName);
					}
				}
			};
			fileListView.setOnItemClickListener(itemClicklistener);

		}
	}

	/**
	 * Shows the current device directory in the header text view, if the layout has one.
	 */
	private void setDeviceFileBrowserDirectory(String cd) {
		TextView textView = (TextView) act.findViewById(R.id.textview_cd_rs);
		if (textView != null) {
			textView.setText(cd);
		}
	}

	/**
	 * Makes a tap on the cover art toggle between the normal layout and a full-size cover.
	 */
	public void wireCoverView() {
		View coverArt = act.findViewById(R.id.cover_art);

		if (coverArt instanceof CoverView) {
			CoverView coverView = (CoverView) coverArt;
			if (coverView != null) {
				// toggles between normal and full-size cover view
				OnClickListener coverClickListener = new OnClickListener() {
					@Override
					public void onClick(View view) {
						// The views are looked up again on every click instead of captured, so
						// each toggle acts on whatever views the activity currently holds.
						CoverView coverView = (CoverView) act.findViewById(R.id.cover_art);
						LinearLayout linearLayout = (LinearLayout) act.findViewById(R.id.image_and_info);
						LinearLayout linearLayoutSearch = (LinearLayout) act.findViewById(R.id.ctrls_title);
						if (coverView != null && linearLayout != null && linearLayoutSearch != null) {
							// A FILL_PARENT height means the full-size state is active. That tap
							// shrinks the block back to wrap content, halves the zoom divisor's
							// effect by setting 2, and shows the title controls. The other branch
							// does the reverse and hides them.
							if (linearLayout.getLayoutParams().height == LayoutParams.FILL_PARENT) {
								coverView.setZoomDivisor(2);
								coverView.setScaleType(ScaleType.FIT_XY);

								linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
										LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

								linearLayoutSearch.setVisibility(View.VISIBLE);
							} else {
								coverView.setZoomDivisor(1);
								coverView.setScaleType(ScaleType.FIT_XY);

								linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
										LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

								linearLayoutSearch.setVisibility(View.GONE);
							}
						}
					}
				};
				coverView.setOnClickListener(coverClickListener);
			}
		}
	}

	/**
	 * Builds the swipeable pages from views in the layout, attaches the title indicator and
	 * per-page options menus, refreshes data when pages are selected, and opens on the playlist.
	 */
	public void wireViewPager() {
		final ViewPager viewPager = (ViewPager) act.findViewById(R.id.viewpager);
		if (viewPager != null) {
			// Maps each page view id to its title string; insertion order is kept, but page order
			// comes from the ids array.
			Map<Integer, Integer> id2title = new LinkedHashMap<Integer, Integer>();
			id2title.put(R.id.view_playlist, R.string.view_playlist);
			id2title.put(R.id.view_filelist, R.string.view_browser);
			id2title.put(R.id.view_localfiles, R.string.view_files);
			id2title.put(R.id.view_title, R.string.view_title);
			id2title.put(R.id.view_ext_controls, R.string.view_ext_controls);
			final int[] ids;
			// The local-files page exists only when reverse streaming is allowed, giving five
			// pages instead of four.
			if (FeatureManager.isReverseStreamingAllowed()) {
				ids = new int[] { R.id.view_ext_controls, R.id.view_playlist, R.id.view_filelist, R.id.view_localfiles,
						R.id.view_title, };
			} else {
				ids = new int[] { R.id.view_ext_controls, R.id.view_playlist, R.id.view_filelist,
						R.id.view_title, };
			}
			// Both file-browser pages get their own options-menu group, one for computer favorites
			// and one for device favorites, keyed by page view id.
			final OptionsMenuManager omm = act.getOptionsMenuManager();
			FileListOMG cflomg = new FileListOMG(act, FavoritesDialog.COMPUTER_FAVORITES);
			FileListOMG dflomg = new FileListOMG(act, FavoritesDialog.DEVICE_FAVORITES);
			omm.register(R.id.view_filelist, cflomg);
			omm.register(R.id.view_localfiles, dflomg);
			IdMappedPagerAdapter pagerAdapter = new IdMappedPagerAdapter(act, ids, id2title);
			viewPager.setAdapter(pagerAdapter);

			TitlePageIndicator titleIndicator = (TitlePageIndicator) act.findViewById(R.id.titles);
			titleIndicator.setViewPager(viewPager);

			// The listener is set on the indicator rather than the pager, because the indicator is
			// attached to the pager and receives its page events.
			titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {

					// Page positions are translated back to view ids through the same array the
					// adapter uses, so the two always agree.
					int id = ids[position];
					switch (id) {
					case R.id.view_playlist:
						// Selecting the playlist or title page reloads the playlist, and selecting
						// the browser page shows the last or current directory.
						actionHandler.getPlayList(true);
						break;
					case R.id.view_filelist:
						actionHandler.browseLastOrCurrent();
						break;
					case R.id.view_title:
						actionHandler.getPlayList(true);
						break;
					}

					// Every selected page is passed to activate, including pages with no
					// registered menu group.
					omm.activate(id);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// not implemented
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					// not implemented
				}
			});

			// Searches for the playlist's position instead of hard-coding it; in both id arrays
			// above it sits at index 1, so the pager opens there.
			int item = -1;
			for (int i = 0; i < ids.length; i++) {
				if (ids[i] == R.id.view_playlist) {
					item = i;
					break;
				}
			}

			if (item >= 0) {
				viewPager.setCurrentItem(item);
			} else {
				Util.w("Playlist not found in viewpager. Index: " + item);
			}
		}
	}

	/**
	 * Serves existing layout views as pager pages, addressed by the ids array, with titles looked
	 * up through the id-to-title map.
	 */
	private static class IdMappedPagerAdapter extends SimplePagerAdapter {
		private final Activity activity;
		private final int[] ids;
		private final Map<Integer, Integer> id2title;

		public IdMappedPagerAdapter(Activity activity, int[] ids, Map<Integer, Integer> id2title) {
			super(true);
			this.activity = activity;
			this.ids = ids;
			this.id2title = id2title;
		}

		@Override
		public int getCount() {
			return ids.length;
		}

		@Override
		public View getView(int position) {
			// A view can have only one parent, so the page view is removed from its place in the
			// layout before the pager adds it.
			int id = ids[position];
			View view = activity.findViewById(id);
			// removal from view-tree to use it as a "page"
			ViewGroup parent = (ViewGroup) view.getParent();
			parent.removeView(view);
			return view;
		}

		@Override
		public String getTitle(int position) {
			// Every id in ids needs an entry in id2title; a missing one yields null, which fails
			// when unboxed for getString.
			return activity.getString(id2title.get(ids[position]));
		}

	}
}
