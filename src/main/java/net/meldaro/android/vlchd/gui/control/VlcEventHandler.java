/*
 * Listens for status, playlist, file-list and VLM updates from the controller and writes them into
 * the remote activity's views, and also serves as the periodic poll task. run and execute pick
 * between a status request and a VLM item request through the action handler; the callbacks then
 * hand their view work to act.post. currentPlaylist is the one piece of state shared between
 * callbacks: onPlaylistChange fills it and updateTime reads it to compute whole-playlist times.
 * The title view updater is built once in the constructor and refreshed after each playlist
 * change.
 */
package net.meldaro.android.vlchd.gui.control;

import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.meldaro.android.vlchd.R;
import net.meldaro.android.vlchd.gui.act.VlcRemoteActivity;
import net.meldaro.android.vlchd.httpinterface.control.VlcControllerL2;
import net.meldaro.android.vlchd.httpinterface.control.VlcControllerL3;
import net.meldaro.android.vlchd.httpinterface.util.FileInfoComparator;
import net.meldaro.android.vlchd.httpinterface.util.PlayTime;
import net.meldaro.android.vlchd.httpinterface.util.Scheduler;
import net.meldaro.android.vlchd.httpinterface.xmlentities.FileInfo;
import net.meldaro.android.vlchd.httpinterface.xmlentities.PlaylistItem;
import net.meldaro.android.vlchd.httpinterface.xmlentities.VlmItem;
import net.meldaro.android.vlchd.httpinterface.xmlparsers.VlcFileList;
import net.meldaro.android.vlchd.httpinterface.xmlparsers.VlcPlaylist;
import net.meldaro.android.vlchd.httpinterface.xmlparsers.VlcStatus;
import net.meldaro.android.vlchd.util.GenericListAdapter;
import net.meldaro.android.vlchd.util.Util;

public class VlcEventHandler implements
		VlcControllerL2.StatusChangeListener,
		VlcControllerL2.PlaylistChangeListener,
		VlcControllerL2.FileListChangeListener,
		VlcControllerL3.VlmOnUpdateListener,
		Scheduler.Executable,
		Runnable {

	private VlcRemoteActivity act;
	/**
	 * Copy of the last playlist received by onPlaylistChange; null until then, and while it is
	 * null updateTime skips the total-time label.
	 */
	private List<PlaylistItem> currentPlaylist;
	private VlcTitleViewUpdater vlctvu;
	private VlcControllerL3 vlcc;

	public VlcEventHandler(VlcRemoteActivity act) {
		this.act = act;
		this.vlcc = act.getVlcController();
		this.vlctvu = new VlcTitleViewUpdater(act.getVlcController(), act);
	}

	private VlcActionHandler handler() {
		return act.getActionHandler();
	}

	public VlcTitleViewUpdater getTitleViewUpdater() {
		return vlctvu;
	}

	/**
	 * Lets the scheduler trigger the same poll as run, so both entry points choose the same
	 * request.
	 */
	@Override
	public void execute() {
		run();
	}

	@Override
	public void run() {
		if (pollsStatus()) {
			handler().requestUpdateStatus();
		} else {
			handler().requestCurrentVlmItem();
		}
	}

	/**
	 * True unless the config enables the new streaming mode and the controller is not local; for
	 * example, streaming mode on with a remote controller gives false, so run requests the current
	 * VLM item instead of status.
	 */
	private boolean pollsStatus() {
		return !(act.getVlcConfig().useNewStreamingMode() && !vlcc.isLocal());
	}

	@Override
	public void onStatusChange(final VlcStatus vlcStatus) {
		// All three updates are posted together; updateTime reads the play time from the action
		// handler, not from vlcStatus.
		act.post(new Runnable() {
			@Override
			public void run() {
				updateTime();
				updateVolume(vlcStatus);
				updatePlayState(vlcStatus);
			}
		});
	}

	/**
	 * Returns early without touching any view when the handler has no play time yet.
	 */
	private void updateTime() {
		PlayTime pt = handler().getPlayTime();
		if (pt == null)
			return;
		
		TextView tvt = (TextView)act.findViewById(R.id.textview_time);
		if (tvt != null) {
			tvt.setText(pt.toString());
		}
		SeekBar sbt = (SeekBar)act.findViewById(R.id.seekbar_time);
		if (sbt != null) {
			sbt.setMax(pt.getTotalSeconds());
			sbt.setProgress(pt.getCurrentSeconds());
		}
		
		// The same position is mirrored into the time text and progress bar inside the video view
		// container.
		ViewGroup vg = (ViewGroup)act.findViewById(R.id.videoview_container);
		tvt = (TextView)vg
			.findViewById(R.id.cmc_textview_time);
		if (tvt != null) {
			tvt.setText(pt.toString());
		}

		ProgressBar pb = (ProgressBar)vg
			.findViewById(R.id.cmc_progress_bar);
		if (pb != null) {
			pb.setMax(pt.getTotalSeconds());
			pb.setProgress(pt.getCurrentSeconds());
		}

		tvt = (TextView)act.findViewById(R.id.textview_totaltime);

		// Durations 60, 120 and 30 seconds with current index 1 and position 45 give total 210 and
		// elapsed 60 + 45 = 105. Items whose duration does not parse are left out of both sums,
		// and each parsed duration is read from the current-seconds field of the PlayTime that
		// inferTimeString returns.
		if (tvt != null && currentPlaylist != null) {
			/* total = sum of all item durations, elapsed = items before the current one plus current position */
			PlayTime totalTime = new PlayTime();
			for (int i = 0; i < currentPlaylist.size(); i++) {
				PlayTime ptd = PlayTime.inferTimeString(currentPlaylist.get(i).duration);
				if (ptd == null) continue;
				int s = ptd.getCurrentSeconds();
				totalTime.setTotalSeconds(totalTime.getTotalSeconds() + s);
				if (i < handler().getCurrentPlaylistItemIndex()) {
					totalTime.setCurrentSeconds(totalTime.getCurrentSeconds() + s);
				}
			}
			totalTime.setCurrentSeconds(totalTime.getCurrentSeconds() + pt.getCurrentSeconds());

			tvt.setText(totalTime.toString());
		}
	}

	private void updateVolume(VlcStatus status) {
		// -1 marks an unparseable volume, and then both widgets keep their old values.
		int volume = -1;
		try {
			volume = Integer.parseInt(status.root.volume);
		} catch (Exception e) {
			Util.w("Unable to parse volume");
		}

		SeekBar sbv = (SeekBar)act.findViewById(R.id.seekbar_volume);
		if (sbv != null && volume > -1) {
			// Raw volume runs on a 0..512 scale and is shown as a percentage of 256, so 256 reads
			// 100% and 512 reads 200%.
			sbv.setMax(512);
			sbv.setProgress(volume);
		}
		TextView tvv = (TextView)act.findViewById(R.id.textview_volume);
		if (tvv != null && volume > -1) {
			tvv.setText(act.getText(R.string.eh_tv_volume) + " " + (100 * volume / 256) + "%");
		}
	}

	private void updatePlayState(VlcStatus status) {
		ImageButton ppb = (ImageButton)act.findViewById(R.id.btn_pp);
		if (ppb != null) {
			// Only the exact state "playing" shows the pause icon and speeds up the scheduler; any
			// other state, including null, shows play.
			if ("playing".equals(status.root.state)) {
				ppb.setImageResource(android.R.drawable.ic_media_pause);
				act.getScheduler().fast(); // update timer
			} else {
				ppb.setImageResource(android.R.drawable.ic_media_play);
			}
		}
	}

	@Override
	public void onPlaylistChange(final VlcPlaylist pl) {
		act.post(new Runnable() {
			@Override
			public void run() {
				// A fresh list is built on each change so updateTime reads the new playlist from
				// here on; the status request comes last, after the list and title are in place.
				currentPlaylist = new LinkedList<PlaylistItem>();
				for(PlaylistItem pi: pl) {
					currentPlaylist.add(pi);
				}
				switchList(R.id.playlist, currentPlaylist);
				vlctvu.updateTitleView();
				handler().requestUpdateStatus();
			}
		});
	}

	@Override
	public void onFileListChange(final VlcFileList fl) {
		act.post(new Runnable() {
			@Override
			public void run() {
				List<FileInfo> fileList = new LinkedList<FileInfo>();
				for(FileInfo fi: fl) {
					fileList.add(fi);
				}
				
				// Sorting happens before the adapter receives the list, so the view never shows
				// the unsorted order.
				Collections.sort(fileList, FileInfoComparator.INSTANCE);
				
				switchList(R.id.filelist, fileList);
				final TextView tvcd = (TextView)act.findViewById(R.id.textview_cd);
				if (tvcd != null) {
					String cd = "/";
					try {
						// A trailing "/.." is dropped, so "/music/.." shows as "/music"; if getCD
						// throws, including on a null result, the label falls back to "/".
						cd = handler().getCD().replaceAll("/\\.\\.$", "");
					} catch (Exception e) {
					}
					tvcd.setText(cd);
				}
			}
		});
	}

	/**
	 * Replaces the data of the ListView with id resId through its GenericListAdapter; a missing
	 * view or adapter, or an adapter of another type, is logged and the list stays as it was.
	 */
	private <T> void switchList(int resId, List<T> list) {
		try {
			ListView lv = (ListView)act.findViewById(resId);
			@SuppressWarnings("unchecked")
			GenericListAdapter<T> pla = (GenericListAdapter<T>)lv.getAdapter();
			pla.setList(list);
		} catch (ClassCastException e) {
			Util.e(e);
		} catch (NullPointerException e) {
			Util.e(e);
		}
	}

	@Override
	public void onVlmUpdate(final VlmItem vlmItem) {
		// Time and length are parsed on the calling thread before posting and divided by
		// 1,000,000, so "90000000" becomes 90 seconds; when parsing fails, whichever value did not
		// parse stays 0.
		long currentSeconds = 0;
		long totalSeconds = 0;
		
		try {
			currentSeconds = Long.parseLong(vlmItem.time)/(1000*1000); 
			totalSeconds   = Long.parseLong(vlmItem.length)/(1000*1000);
		} catch(NumberFormatException e) {
			Util.w("Could not parse time of vlm item");
		}
		
		final PlayTime pt = new PlayTime((int)currentSeconds, (int)totalSeconds);
		// Any state text containing "play" counts as playing, and a null state counts as stopped.
		final boolean playing = (vlmItem.state != null) && vlmItem.state.contains("play");

		act.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup vg = (ViewGroup)act.findViewById(R.id.videoview_container);
				final TextView tvt2 = (TextView)vg
					.findViewById(R.id.cmc_textview_time);
				if(tvt2 != null) {
					tvt2.setText(pt.toString());
				}
				ProgressBar pb = (ProgressBar)vg
					.findViewById(R.id.cmc_progress_bar);
				if(pb != null) {
					pb.setMax(pt.getTotalSeconds());
					pb.setProgress(pt.getCurrentSeconds());
				}
				SeekBar sb = (SeekBar)vg
					.findViewById(R.id.cmc_progress_seekbar);
				if(sb != null) {
					sb.setMax(pt.getTotalSeconds());
					sb.setProgress(pt.getCurrentSeconds());
				}
				// Besides the icon, the button tag records the playing state as a Boolean.
				ImageButton buttonVlmPp = (ImageButton)vg
					.findViewById(R.id.cmc_btn_vlm_play_pause);
				if (playing) {
					buttonVlmPp.setImageResource(android.R.drawable.ic_media_pause);
					buttonVlmPp.setTag(true);
				} else {
					buttonVlmPp.setImageResource(android.R.drawable.ic_media_play);
					buttonVlmPp.setTag(false);
				}
			}
		});
	}
}
