/*
 * Turns button clicks, hardware keys and list or slider actions into calls on the remote player
 * controller vlcc. Each blocking call runs as a task on a worker pool, and each view or toast
 * change is handed back to the activity through postToHandler. Network tasks end by reporting how
 * they went. Success resumes the scheduler shared with the activity and hides the disconnection
 * banner. An HttpException pauses the scheduler and shows the banner. The blocking getters return
 * results from the pool instead, and a null or negative result counts as a lost connection.
 */
package net.meldaro.android.vlchd.gui.control;

import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.meldaro.android.vlchd.R;
import net.meldaro.android.vlchd.gui.act.VlcRemoteActivity;
import net.meldaro.android.vlchd.gui.data.VlcConfiguration;
import net.meldaro.android.vlchd.httpinterface.control.HttpInterface;
import net.meldaro.android.vlchd.httpinterface.control.HttpInterface.HttpException;
import net.meldaro.android.vlchd.httpinterface.control.VlcControllerL3;
import net.meldaro.android.vlchd.httpinterface.control.VlcHotKeyValues;
import net.meldaro.android.vlchd.httpinterface.util.PlayTime;
import net.meldaro.android.vlchd.httpinterface.util.Scheduler;
import net.meldaro.android.vlchd.httpinterface.xmlentities.PlaylistItem;
import net.meldaro.android.vlchd.util.Preferences;
import net.meldaro.android.vlchd.util.SimpleThreadPool;
import net.meldaro.android.vlchd.util.Util;

public class VlcActionHandler
{
	private VlcConfiguration vlcConfig;
	/**
	 * Controller and scheduler come from the activity, so pausing or resuming the scheduler here
	 * also affects the activity's own periodic updates.
	 */
	private VlcControllerL3 vlcc;
	private Scheduler scheduler;
	private VlcRemoteActivity act;
	private ConnectionStatus connectionStatus;
	private SimpleThreadPool threadPool;
	/**
	 * False until the first successful browse from browseLastOrCurrent, which therefore starts at
	 * the configured default path.
	 */
	private boolean browsedHome = false;

	public VlcActionHandler(VlcRemoteActivity act)
	{
		this.act = act;
		vlcc = act.getVlcController();
		scheduler = act.getScheduler();
		vlcConfig = new VlcConfiguration(act);
		threadPool = new SimpleThreadPool();
		connectionStatus = new ConnectionStatus(act);
	}

	public void onButtonClick(View view, final boolean longClick)
	{
		onButtonClick(view.getId(), longClick);
	}

	/**
	 * The lock covers only handing the task to the pool; the switch itself runs later on a pool
	 * thread, so this does not serialize the controller calls.
	 */
	public synchronized void onButtonClick(final int id, final boolean longClick)
	{
		postToThreadPool(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					switch (id)
					{
						// Local stream play/pause touches only the streaming manager and must run
						// on the main thread, so it is posted back instead of running here.
						case R.id.cmc_btn_play_pause:
						{
							postToHandler(new Runnable()
							{
								@Override
								public void run()
								{
									Util.t(act, act.getStreamingManager().getStreamingUrl());
									act.getStreamingManager().pp();
								}
							});
							break;
						}

						case R.id.btn_bw2:
						{
							vlcc.pl_previous();
							break;
						}
						case R.id.btn_ext_left:
						{
							vlcc.hotkey(VlcHotKeyValues.NAV_LEFT);
							break;
						}
						case R.id.btn_bw1:
						{
							// Same configured delta as the forward button, negated: with a delta
							// of 10 this seeks by -10.
							vlcc.seekRelative(-vlcConfig.getSeekDelta());
							break;
						}
						case R.id.btn_pp:
						{
							// A long press stops playback; a short press toggles pause.
							if (longClick)
								vlcc.pl_stop();
							else
								vlcc.pp();
							break;
						}
						case R.id.btn_ext_enter:
						{
							vlcc.hotkey(VlcHotKeyValues.NAV_ACTIVATE);
							break;
						}
						case R.id.btn_fw1:
						{
							vlcc.seekRelative(vlcConfig.getSeekDelta());
							break;
						}
						case R.id.btn_ext_right:
						{
							vlcc.hotkey(VlcHotKeyValues.NAV_RIGHT);
							break;
						}
						case R.id.btn_fw2:
						{
							vlcc.pl_next();
							break;
						}
						case R.id.btn_ext_up:
						{
							vlcc.hotkey(VlcHotKeyValues.NAV_UP);
							break;
						}
						case R.id.btn_ext_sub_down:
						{
							vlcc.hotkey(VlcHotKeyValues.SUBDELAY_DOWN);
							break;
						}
						case R.id.btn_ext_mute:
						{
							vlcc.hotkey(VlcHotKeyValues.VOL_MUTE);
							break;
						}
						case R.id.btn_ext_sub_up:
						{
							vlcc.hotkey(VlcHotKeyValues.SUBDELAY_UP);
							break;
						}
						case R.id.btn_ext_fullscreen:
						{
							vlcc.fullscreen();
							break;
						}
						case R.id.btn_ext_down:
						{
							vlcc.hotkey(VlcHotKeyValues.NAV_DOWN);
							break;
						}
						case R.id.btn_ext_snapshot:
						{
							vlcc.snapshot();
							break;
						}
						case R.id.btn_ext_disc_menu:
						{
							vlcc.hotkey(VlcHotKeyValues.DISC_MENU);
							break;
						}
						case R.id.btn_ext_audio_track:
						{
							vlcc.hotkey(VlcHotKeyValues.AUDIO_TRACK);
							break;
						}
						case R.id.btn_ext_subtitle_track:
						{
							vlcc.hotkey(VlcHotKeyValues.SUBTITLE_TRACK);
							break;
						}
						case R.id.btn_aspect_ratio:
						{
							vlcc.aspect_cycle();
							break;
						}
						case R.id.btn_pl_loop:
						{
							vlcc.pl_loop();
							break;
						}
						case R.id.btn_pl_clear:
						{
							vlcc.pl_empty();
							break;
						}
						case R.id.btn_pl_shuffle:
						{
							vlcc.pl_shuffle();
							break;
						}
						case R.id.btn_fl_back:
						{
							// A null current directory means nothing to go back from, so no
							// request is sent.
							String cd = vlcc.getCD();
							if (cd != null)
								vlcc.browse(cd, true);
							break;
						}
						case R.id.btn_ct_go_imdb:
						{
							// getSearchQuery runs here on the pool thread before viewURL is
							// reached; if it throws, no browser is opened and the catch below
							// marks the connection lost.
							viewURL(Preferences.getString(act, R.string.key_search_url_1), getSearchQuery());
							break;
						}
						case R.id.btn_ct_go_tv_com:
						{
							viewURL(Preferences.getString(act, R.string.key_search_url_2), getSearchQuery());
							break;
						}
						case R.id.btn_ct_go_anidb:
						{
							viewURL(Preferences.getString(act, R.string.key_search_url_3), getSearchQuery());
							break;
						}
						case R.id.btn_st_local:
						{
							// Pressing the local button switches the server to the remote output,
							// then shows the remote button and hides this one, so the visible
							// button always names the current output; the toast names the new
							// mode.
							String rsout = vlcConfig.getRemoteSout();
							Util.v("Stream output: " + rsout);
							vlcc.setSout(rsout);
							toggleViewVisibility(R.id.btn_st_remote, R.id.btn_st_local);
							postToast(R.string.btn_st_remote);
							break;
						}
						case R.id.btn_st_remote:
						{
							String lsout = vlcConfig.getLocalSout();
							Util.v("Stream output: " + lsout);
							vlcc.setSout(lsout);
							toggleViewVisibility(R.id.btn_st_local, R.id.btn_st_remote);
							postToast(R.string.btn_st_local);
							break;
						}
						default:
						{
							// Unknown ids still fall through to connectionOk, since no request
							// failed.
							Util.w("Button without implementation pressed");
							break;
						}
					}

					// Reached only when no HttpException was thrown, including after cases that
					// sent nothing.
					connectionOk();
				}
				catch (HttpException exception)
				{
					connectionLost(exception);
				}
			}
		});
	}

	/**
	 * Acts only on the change from paused to active; repeated successes while the scheduler runs
	 * do nothing, so the banner is not re-hidden on every click.
	 */
	private void connectionOk()
	{
		if (!scheduler.isActive())
		{
			scheduler.resume();
			Util.v("Scheduler started");
			postToHandler(new Runnable()
			{
				@Override
				public void run()
				{
					connectionStatus.hideDisconnectionStatus();
				}
			});
		}
	}

	/**
	 * The banner is shown only when the scheduler was still active, i.e. on the first failure;
	 * isActive must be checked before pause, or the banner would never appear.
	 */
	private void connectionLost(Exception ex)
	{
		Util.v("Connection lost");
		if (scheduler.isActive())
		{
			postToHandler(new Runnable()
			{
				@Override
				public void run()
				{
					connectionStatus.showDisconnectionStatus();
					connectionStatus.animateDisconnectionStatus();
				}
			});
		}
		scheduler.pause();
	}

	/**
	 * Used by the getters, which signal failure through a null or negative result rather than an
	 * exception.
	 */
	private void connectionLost()
	{
		connectionLost(new RuntimeException("Connection lost"));
	}

	/**
	 * Without a pool the task is dropped without notice.
	 */
	protected void postToThreadPool(Runnable runnable)
	{
		if (threadPool != null)
			threadPool.execute(runnable);
	}

	/**
	 * Returns what the pool's submit yields, or null without a pool; callers treat null as no
	 * result.
	 */
	protected <T> T submitToThreadPool(Callable<T> callable)
	{
		return threadPool != null ? threadPool.submit(callable) : null;
	}

	/**
	 * Shows the URL of the failed request in a formatted toast on the main thread.
	 */
	protected void postError(final HttpException e)
	{
		postToHandler(new Runnable()
		{
			@Override
			public void run()
			{
				Util.showFormattedToast(act, R.string.msg_http_fail, e.getUrl());
			}
		});
	}

	protected void postToast(final String msg)
	{
		postToHandler(new Runnable()
		{
			@Override
			public void run()
			{
				Util.showToast(act, msg);
			}
		});
	}

	protected void postToast(final int resId)
	{
		postToHandler(new Runnable()
		{
			@Override
			public void run()
			{
				Util.showToast(act, resId);
			}
		});
	}

	/**
	 * Every view and toast change in this class goes through here to reach the activity.
	 */
	protected void postToHandler(Runnable runnable)
	{
		act.post(runnable);
	}

	/**
	 * Runs on a pool thread. A current item without a filename counts as a lost connection: the
	 * exception reaches the button's handler, which marks it and opens no search.
	 */
	private String getSearchQuery() throws HttpException
	{
		String s;
		PlaylistItem pi = vlcc.getCurrentPlaylistItem();
		if (pi != null && pi.getFilename() != null)
		{
			// A readable item proves the server answered, so the connection is marked good before
			// the query is built.
			connectionOk();
			// The filename is decoded first, so the search query is built from plain text rather
			// than the encoded form.
			String fn = HttpInterface.decode(pi.getFilename());
			s = vlcConfig.prepareSearchQuery(fn);
		}
		else
		{
			throw new HttpException(new RuntimeException("Connection lost"), vlcc);
		}
		return s;
	}

	/**
	 * Views that are not in the current layout are skipped; GONE also removes the hidden view from
	 * the layout.
	 */
	public void toggleViewVisibility(final int idVisible, final int idInvisible)
	{
		postToHandler(new Runnable()
		{
			@Override
			public void run()
			{
				View viewVisible = act.findViewById(idVisible);
				if (viewVisible != null)
					viewVisible.setVisibility(View.VISIBLE);
				View viewInvisible = act.findViewById(idInvisible);
				if (viewInvisible != null)
					viewInvisible.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The arguments are captured here and passed unchanged to Util.viewURL on the main thread.
	 */
	protected void viewURL(final String surl, final Object... args)
	{
		postToHandler(new Runnable()
		{
			@Override
			public void run()
			{
				Util.viewURL(act, surl, args);
			}
		});
	}

	/**
	 * Acts on every event except ACTION_UP, so a held volume key sends one request per repeat. It
	 * returns true only when the key was handled here; otherwise the system applies its default
	 * behavior.
	 */
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean consumed = false;
		final int action = event.getAction();
		final int keyCode = event.getKeyCode();

		if (action != KeyEvent.ACTION_UP)
		{
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_VOLUME_UP:
					// in video mode the volume keys control the local stream
					if (act.getStreamingManager().isInVideoMode())
					{
						// In video mode the key is not consumed, and the system volume keys then
						// adjust the local music stream instead of the server volume.
						act.setVolumeControlStream(AudioManager.STREAM_MUSIC);
					}
					else
					{
						volumeUp();
						consumed = true;
					}
					break;
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					if (act.getStreamingManager().isInVideoMode())
					{
						act.setVolumeControlStream(AudioManager.STREAM_MUSIC);
					}
					else
					{
						volumeDown();
						consumed = true;
					}
					break;
				case KeyEvent.KEYCODE_BACK:
					if (act.getStreamingManager().isInVideoMode())
					{
						// Leaves video mode before stopping the video; outside video mode Back is
						// not consumed and keeps its usual meaning.
						act.getStreamingManager().switchFromVideo();
						act.getStreamingManager().stopVideo();
						consumed = true;
					}
					break;
			}
		}

		return consumed;
	}

	public void volumeUp()
	{
		postToThreadPool(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					vlcc.volumeUp();
					connectionOk();
				}
				catch (HttpException ex)
				{
					connectionLost(ex);
				}
			}
		});
	}

	public void volumeDown()
	{
		postToThreadPool(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					vlcc.volumeDown();
					connectionOk();
				}
				catch (HttpException ex)
				{
					connectionLost(ex);
				}
			}
		});
	}

	/**
	 * forceUpdate is passed straight to the controller.
	 */
	public void getPlayList(final boolean forceUpdate)
	{
		postToThreadPool(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					vlcc.getPlayList(forceUpdate);
					connectionOk();
				}
				catch (HttpInterface.HttpException ex)
				{
					connectionLost(ex);
				}
			}
		});
	}

	public void browseLastOrCurrent()
	{
		postToThreadPool(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (browsedHome)
					{
						vlcc.browseLastOrCurrent();
					}
					else
					{
						vlcc.browse(vlcConfig.getDefaultFilePath(), true);
						// Set only after the browse succeeds, so a failed first attempt tries the
						// default path again next time.
						browsedHome = true;
					}
					connectionOk();
				}
				catch (HttpInterface.HttpException ex)
				{
					connectionLost(ex);
				}
			}
		});
	}

	public void queueDir(final String dirPath)
	{
		postToThreadPool(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					vlcc.queueDir(dirPath);
					connectionOk();
				}
				catch (HttpException exception)
				{
					connectionLost(exception);
				}
			}
		});
	}

	public void playAt(final int position)
	{
		postToThreadPool(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The position indexes the controller's current playlist; if no item is found
					// there, nothing is played, but the connection still counts as good.
					PlaylistItem pi = vlcc.getCurrentPlaylistItemAt(position);
					if (pi != null)
						vlcc.pl_play(pi.id);
					connectionOk();
				}
				catch (HttpException e)
				{
					connectionLost(e);
				}
			}
		});
	}

	public void deleteAt(final int position)
	{
		postToThreadPool(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					PlaylistItem pi = vlcc.getCurrentPlaylistItemAt(position);
					if (pi != null)
					{
						vlcc.pl_delete(pi.id);
						// The toast appears only when an item was actually deleted.
						postToast(R.string.vvw_msg_pl_item_delete);
					}
					connectionOk();
				}
				catch (HttpException e)
				{
					connectionLost(e);
				}
			}
		});
	}

	public void volume(final int progress)
	{
		postToThreadPool(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					vlcc.volume(progress);
					connectionOk();
				}
				catch (HttpException e)
				{
					connectionLost(e);
				}
			}
		});
	}

	public void seek(final int progress)
	{
		postToThreadPool(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					vlcc.seek(progress);
					connectionOk();
				}
				catch (HttpException e)
				{
					connectionLost(e);
				}
			}
		});
	}

	/**
	 * Blocks the caller on the pool result; a null item both counts as a lost connection and is
	 * returned as is.
	 */
	public PlaylistItem getCurrentPlaylistItem()
	{
		return submitToThreadPool(new Callable<PlaylistItem>()
		{
			@Override
			public PlaylistItem call() throws Exception
			{
				PlaylistItem result = vlcc.getCurrentPlaylistItem();
				if (result != null)
					connectionOk();
				else
					connectionLost();
				return result;
			}
		});
	}

	/**
	 * Unlike the other getters it goes to the pool directly and leaves the connection status
	 * untouched.
	 */
	public String getCD()
	{
		return threadPool.submit(new Callable<String>()
		{
			@Override
			public String call() throws Exception
			{
				return vlcc.getCD();
			}
		});
	}

	public int getCurrentPlaylistItemIndex()
	{
		Integer i = submitToThreadPool(new Callable<Integer>()
		{
			@Override
			public Integer call() throws Exception
			{
				int result = vlcc.getCurrentPlaylistItemIndex();
				// A negative index counts as lost; for example, -1 pauses the scheduler and is
				// returned.
				if (result >= 0)
					connectionOk();
				else
					connectionLost();
				return result;
			}
		});
		// A null from the pool, e.g. with no pool at all, also maps to -1.
		return i != null ? i.intValue() : -1;
	}

	public PlayTime getPlayTime()
	{
		return submitToThreadPool(new Callable<PlayTime>()
		{
			@Override
			public PlayTime call() throws Exception
			{
				// A null play time counts as a lost connection and is returned as is.
				PlayTime result = vlcc.getPlayTime();
				if (result != null)
					connectionOk();
				else
					connectionLost();
				return result;
			}
		});
	}

	public void requestUpdateStatus()
	{
		postToThreadPool(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					vlcc.updateStatus();
					connectionOk();
				}
				catch (HttpInterface.HttpException ex)
				{
					connectionLost(ex);
				}
			}
		});
	}

	public void openRemote(final String surl, final boolean queue)
	{
		postToThreadPool(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The URL is encoded before either request, and the playlist is then fetched
					// with forced update so the new entry shows up.
					String eurl = HttpInterface.encode(surl);
					if (queue)
						vlcc.in_enqueue(eurl);
					else
						vlcc.in_play(eurl);
					vlcc.getPlayList(true);
					connectionOk();
				}
				catch (HttpInterface.HttpException ex)
				{
					connectionLost(ex);
				}
			}
		});
	}

	public void setReverseStreamingStatus(final String text)
	{
		postToHandler(new Runnable()
		{
			@Override
			public void run()
			{
				TextView textView = (TextView) act.findViewById(R.id.textview_rs_status);
				if (textView != null)
				{
					// Non-null text shows one scrolling, selected line; null hides the view and
					// clears it.
					if (text != null)
					{
						textView.setVisibility(View.VISIBLE);
						textView.setLines(1);
						textView.setHorizontallyScrolling(true);
						textView.setSelected(true);
						textView.setText(text);
					}
					else
					{
						textView.setVisibility(View.GONE);
						textView.setText("");
					}
				}
			}
		});
	}

	public void playFileAsNormal(String path)
	{
		String lsout = vlcConfig.getLocalSout();
		Util.v("Stream output: " + lsout);
		// Normal playback uses the local output; the stream variants use the remote output.
		playFile(path, lsout);
	}

	public void queueFileAsNormal(String path)
	{
		String lsout = vlcConfig.getLocalSout();
		Util.v("Stream output: " + lsout);
		queueFile(path, lsout);
	}

	public void playFileAsStream(String path)
	{
		String rsout = vlcConfig.getRemoteSout();
		Util.v("Stream output: " + rsout);
		// The auto-open check runs right away on the caller's thread, without waiting for the pool
		// task, so the local player may start before the server has opened the file.
		playFile(path, rsout);
		switchToStreamIfAutoOpenDesired();
	}

	public void queueFileAsStream(String path)
	{
		String rsout = vlcConfig.getRemoteSout();
		Util.v("Stream output: " + rsout);
		// Queueing as a stream never auto-opens the local player; only playFileAsStream does.
		queueFile(path, rsout);
	}

	private void switchToStreamIfAutoOpenDesired()
	{
		// Only with the auto-open preference set does the local player switch to video and start.
		if (Preferences.getBoolean(act, R.string.key_auto_open_stream))
		{
			act.getStreamingManager().switchToVideo();
			act.getStreamingManager().pp();
		}
	}

	private void playFile(final String path, final String sout)
	{
		postToThreadPool(new Runnable()
		{
			@Override
			public void run()
			{
				// The output is set before the open request, so the file is opened with it.
				vlcc.setSout(sout);
				try
				{
					vlcc.open(path);
					connectionOk();
				}
				catch (HttpInterface.HttpException e)
				{
					connectionLost(e);
				}
			}
		});
	}

	private void queueFile(final String path, final String sout)
	{
		postToThreadPool(new Runnable()
		{
			@Override
			public void run()
			{
				// Same order as playFile: set the output first, then enqueue.
				vlcc.setSout(sout);
				try
				{
					vlcc.enqueue(path);
					connectionOk();
				}
				catch (HttpInterface.HttpException e)
				{
					connectionLost(e);
				}
			}
		});
	}

	public void browseDirectory(final String directory)
	{
		postToThreadPool(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The second argument is the same true flag used by every browse call in this
					// class.
					vlcc.browse(directory, true);
					connectionOk();
				}
				catch (HttpException exception)
				{
					connectionLost(exception);
				}
			}
		});
	}

	public void requestCurrentVlmItem()
	{
		postToThreadPool(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Fetches the controller's current VLM item; only success or failure is
					// reported here.
					vlcc.requestCurrentVlmItem();
					connectionOk();
				}
				catch (HttpException e)
				{
					connectionLost(e);
				}
			}
		});
	}

	public void vlmStop()
	{
		postToThreadPool(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					vlcc.vlmStop();
					connectionOk();
				}
				catch (HttpException e)
				{
					connectionLost(e);
				}
			}
		});
	}

	public void vlmStart()
	{
		postToThreadPool(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Start maps to the controller's vlmPlay.
					vlcc.vlmPlay();
					connectionOk();
				}
				catch (HttpException e)
				{
					connectionLost(e);
				}
			}
		});
	}

	public void vlmPause()
	{
		postToThreadPool(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					vlcc.vlmPause();
					connectionOk();
				}
				catch (HttpException e)
				{
					connectionLost(e);
				}
			}
		});
	}

	public void vlmSeek(final int percent)
	{
		postToThreadPool(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The percent value is passed unchanged to the controller.
					vlcc.vlmSeek(percent);
					connectionOk();
				}
				catch (HttpException e)
				{
					connectionLost(e);
				}
			}
		});
	}
}
