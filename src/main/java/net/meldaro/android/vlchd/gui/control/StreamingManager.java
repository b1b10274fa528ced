/*
 * Shows the stream from VLC on the device and the screen around it, and toggles between the remote
 * layout and this video layout. initAndWireViews must run first: it inflates the video layout and
 * fills the view fields that pp, startVideo, stopVideo and the indicate methods use without null
 * checks. The MediaPlayer listeners and pp drive the indicate methods, which keep the preparing
 * flag, the play/stop icon and the logo/video swap consistent. switchToVideo registers the battery
 * and clock notifiers and swaps the controller's SOUT for the remote one. switchFromVideo undoes
 * this, and onPause/onResume suspend and restore the notifier registrations.
 */
package net.meldaro.android.vlchd.gui.control;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import net.meldaro.android.vlchd.R;
import net.meldaro.android.vlchd.gui.act.VlcRemoteActivity;
import net.meldaro.android.vlchd.gui.view.StreamVideoView;
import net.meldaro.android.vlchd.util.BatteryChangeNotifier;
import net.meldaro.android.vlchd.util.Preferences;
import net.meldaro.android.vlchd.util.TimeChangeNotifier;
import net.meldaro.android.vlchd.util.Util;
import net.meldaro.android.vlchd.util.ViewChangeAnimator;

/**
 * Deals with streaming to the local device. Sets up the stream video view, displays data such as current battery
 * level and plays/stops the streaming.
 * 
 */
public class StreamingManager implements BatteryChangeNotifier.BatteryCallback, TimeChangeNotifier.TimeChangeCallback {

    private final VlcRemoteActivity vlca;
    private BatteryChangeNotifier batteryChangeNotifier;
    private TimeChangeNotifier timeChangeNotifier;

    /* Being true means that the registration has been lost and should be repeated */
    private boolean isBatteryChangeNotifierRegistered, isTimeChangeNotifierRegistered;

    /* Configuration. Should the app rotate to landscape when video view opens? */
    private boolean autoRotate;

    /* Video view elements */
    private StreamVideoView videoView;
    private View videoLogo, hud, nowLoadingProgressBar;
    private ProgressBar timeProgressBar;
    private TextView statusLabel;
    private TextView streamOpenHint;
    /* Button for start/stop */
    /* Button for start/stop resembling the remote interface (for new streaming) */
    private ImageButton buttonPp, buttonVlmPp;
    private View buttonToggleFullscreen;
    private SeekBar seekBar;

    private View videoArea;
    private View videoOverlay;
    private ViewGroup videoViewContainer;

    /**
     * True from indicateLoading until onPrepared or indicateStopped runs, so a stop request also
     * reaches a stream that is still loading and not yet playing.
     */
    private boolean preparing;

    /*
     * Manages view animations. Declared here to be able to switch back to remote layout by prompting the ActionBar back
     * button.
     */
    private ViewChangeAnimator viewChangeAnimator;

    /* Saves the SOUT until video closes so it can be restored then */
    private String savedSout;

    /**
     * Only the notifiers are created here; all view fields stay null until initAndWireViews runs.
     */
    public StreamingManager(VlcRemoteActivity vlca) {
        this.vlca = vlca;

        preparing = false;

        batteryChangeNotifier = new BatteryChangeNotifier(vlca);
        batteryChangeNotifier.setBatteryChangeListener(this);

        timeChangeNotifier = new TimeChangeNotifier(vlca);
        timeChangeNotifier.setTimeChangeListener(this);
    }

    public void initAndWireViews() {
        // Read once per call, so a changed preference takes effect only the next time the views
        // are wired.
        autoRotate = Preferences.getBoolean(vlca, R.string.key_auto_rotate_video);

        videoViewContainer = (ViewGroup) vlca.findViewById(R.id.videoview_container);
        if (videoViewContainer != null) {
            // Inflated without a parent and then added by hand, so its layout params come from the
            // container's addView defaults.
            videoArea = vlca.getLayoutInflater().inflate(R.layout.video_layout, null);
            videoViewContainer.addView(videoArea);

            ViewGroup remoteContainer = (ViewGroup) vlca.findViewById(R.id.remote_container);
            if (remoteContainer != null) {
                // Without a remote container no animator exists, and switchFromVideo then does
                // nothing at all.
                viewChangeAnimator = new ViewChangeAnimator(remoteContainer, videoViewContainer, true);
            }

            buttonToggleFullscreen = videoArea.findViewById(R.id.cmc_btn_toggle_fullscreen);
            buttonToggleFullscreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchFromVideo();
                }
            });

            buttonPp = (ImageButton) videoArea.findViewById(R.id.cmc_btn_play_pause);
            buttonPp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pp();
                }
            });

            videoOverlay = videoArea.findViewById(R.id.video_overlay);
            videoOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap while the HUD shows hides both the HUD and the system bars; a tap
                    // while it is hidden brings back only the HUD.
                    if (hud != null && hud.getVisibility() == View.VISIBLE) {
                        setHudVisibility(false);
                        setSystemBarVisibility(false);
                    } else {
                        setHudVisibility(true);
                    }
                }
            });

            setupVideoView();

            videoLogo = videoArea.findViewById(R.id.video_not_available_logo);

            hud = videoArea.findViewById(R.id.video_hud);
            nowLoadingProgressBar = videoArea.findViewById(R.id.video_loading);
            statusLabel = (TextView) videoArea.findViewById(R.id.textview_streamingurl);
            streamOpenHint = (TextView) videoArea.findViewById(R.id.textview_stream_open_hint);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                videoViewContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                            int oldTop, int oldRight, int oldBottom) {
                        // On each layout change the container's system UI flags are checked; once
                        // they are back to SYSTEM_UI_FLAG_VISIBLE (the bars have returned), the
                        // HUD is shown again to match.
                        int vis = vlca.findViewById(R.id.videoview_container).getSystemUiVisibility();
                        if (vis == View.SYSTEM_UI_FLAG_VISIBLE) {
                            setHudVisibility(true);
                        }
                    }
                });
            }

            // Must come after videoArea is inflated, because it looks up the VLM controls inside
            // it.
            prepareVlmFeatures();
        }
    }

    private void setupVideoView() {
        videoView = (StreamVideoView) videoArea.findViewById(R.id.video_view);
        Util.v(videoView.toString());
        // Preparation has finished, so the loading spinner is hidden and the play button switches
        // to its stop state.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setProgressBarVisibility(false);
                indicatePlaying();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Util.w(String.format("video error: what: %s, extra :%s", what, extra));
                indicateStopped();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener; indicateStopped therefore runs once per error.
                return true;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Util.w("video completed");
                indicateStopped();
            }
        });
    }

    /**
     * Re-registers only the notifiers that onPause found registered, so a notifier unregistered by
     * switchFromVideo stays off.
     */
    public void onResume() {
        if (isBatteryChangeNotifierRegistered) {
            batteryChangeNotifier.register();
        }
        if (isTimeChangeNotifierRegistered) {
            timeChangeNotifier.register();
        }
    }

    /**
     * Records each notifier's registration before dropping it, so onResume can restore exactly the
     * state the video mode had.
     */
    public void onPause() {
        isBatteryChangeNotifierRegistered = batteryChangeNotifier.isRegistered();
        if (isBatteryChangeNotifierRegistered) {
            batteryChangeNotifier.unregister();
        }

        isTimeChangeNotifierRegistered = timeChangeNotifier.isRegistered();
        if (isTimeChangeNotifierRegistered) {
            timeChangeNotifier.unregister();
        }
    }

    @Override
    public void onBatteryChange(int level) {
        if (videoArea != null) {
            TextView batteryTextView = (TextView) videoArea.findViewById(R.id.textview_battery_level);
            if (batteryTextView != null) {
                // The raw level is shown with a percent sign, e.g. 57 becomes "57%".
                batteryTextView.setText(level + "%");
            }
        }
    }

    @Override
    public void onTimeChange(long millis) {
        if (videoArea != null) {
            TextView timeTextView = (TextView) videoArea.findViewById(R.id.textview_current_time);
            if (timeTextView != null) {
                // FORMAT_SHOW_TIME gives only the time of day, in the device locale's format (e.g.
                // "14:05" or "2:05 PM").
                String nowString = DateUtils.formatDateTime(vlca, millis, DateUtils.FORMAT_SHOW_TIME);
                timeTextView.setText(nowString);
            }
        }
    }

    /**
     * Toggles playback. It does nothing until initAndWireViews has set videoView.
     */
    public void pp() {
        if (videoView != null) {
            // Checking preparing as well as isPlaying lets the button cancel a stream that is
            // still buffering, since isPlaying is false during that phase.
            if (videoView.isPlaying() || preparing) {
                stopVideo();
                if (vlca.getVlcConfig().useNewStreamingMode()) {
                    vlca.getActionHandler().vlmStop();
                }
            } else {
                // In new streaming mode the remote VLM stream is started first, so the URL has a
                // source by the time the local player opens it.
                if (vlca.getVlcConfig().useNewStreamingMode()) {
                    vlca.getActionHandler().vlmStart();
                }
                startVideo();
            }
        }
    }

    /**
     * The spinner and stop icon appear at once; onPrepared later hides the spinner, or the error
     * listener resets everything.
     */
    public void startVideo() {
        Util.v("Issued start video command");
        indicateLoading();
        String surl = getStreamingUrl();
        Uri uri = Uri.parse(surl);
        Util.v("Parsed URI: " + uri.toString());
        if (uri != null) {
            setStreamingStatusLabel(surl);
            videoView.setVideoURI(uri);
            videoView.start();
            videoView.requestFocus();
        }
    }

    public void stopVideo() {
        Util.v("Issued stop video command");
        videoView.stopPlayback();
        indicateStopped();
    }

    /**
     * Showing video also brings up the HUD; showing the logo leaves the HUD as it is.
     */
    private void switchLogoAndVideo(boolean toVideo) {
        if (toVideo) {
            videoLogo.setVisibility(View.GONE);
            streamOpenHint.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            setHudVisibility(true);
        } else {
            videoView.setVisibility(View.GONE);
            videoLogo.setVisibility(View.VISIBLE);
            streamOpenHint.setVisibility(View.VISIBLE);
        }
    }

    private void indicateLoading() {
        preparing = true;
        setProgressBarVisibility(true);
        switchLogoAndVideo(true);
        buttonPp.setImageResource(R.drawable.stream_stop);
    }

    private void indicatePlaying() {
        preparing = false;
        switchLogoAndVideo(true);
        buttonPp.setImageResource(R.drawable.stream_stop);
        if (vlca.getVlcConfig().useNewStreamingMode()) {
            if (buttonVlmPp != null) {
                buttonVlmPp.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Restores the default label text and the play icon, and hides the VLM button whatever the
     * streaming mode.
     */
    private void indicateStopped() {
        preparing = false;
        setStreamingStatusLabel(vlca.getString(R.string.tv_streaming_url));
        switchLogoAndVideo(false);
        setProgressBarVisibility(false);
        buttonPp.setImageResource(R.drawable.stream_play);
        if (buttonVlmPp != null) {
            buttonVlmPp.setVisibility(View.GONE);
        }
    }

    private void setHudVisibility(boolean visible) {
        if (hud != null) {
            if (visible) {
                hud.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, not GONE, keeps the HUD's space in the layout, so hiding it does not
                // shift the video.
                hud.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Depends on videoViewContainer, which initAndWireViews must have found; ViewChangeAnimator
     * toggles its visibility.
     */
    public boolean isInVideoMode() {
        return videoViewContainer.getVisibility() == View.VISIBLE;
    }

    private void setProgressBarVisibility(boolean visible) {
        if (nowLoadingProgressBar != null) {
            if (visible) {
                nowLoadingProgressBar.setVisibility(View.VISIBLE);
            } else {
                nowLoadingProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setStreamingStatusLabel(String text) {
        if (statusLabel != null) {
            statusLabel.setText(text);
        }
    }

    /**
     * The three controls are looked up in both modes; the mode then decides whether the seek bar
     * or the plain time bar is visible.
     */
    private void prepareVlmFeatures() {
        buttonVlmPp = (ImageButton) videoArea.findViewById(R.id.cmc_btn_vlm_play_pause);
        seekBar = (SeekBar) videoArea.findViewById(R.id.cmc_progress_seekbar);
        timeProgressBar = (ProgressBar) videoArea.findViewById(R.id.cmc_progress_bar);

        if (vlca.getVlcConfig().useNewStreamingMode()) {
            seekBar.setVisibility(View.VISIBLE);
            timeProgressBar.setVisibility(View.GONE);

            buttonVlmPp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tag of Boolean.TRUE counts as playing and pauses VLM; any other tag, null
                    // included, starts it.
                    if (Boolean.TRUE.equals(buttonVlmPp.getTag())) {
                        vlca.getActionHandler().vlmPause();
                    } else {
                        vlca.getActionHandler().vlmStart();
                    }
                }
            });

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    int max = seekBar.getMax();
                    // Progress becomes a whole percent for VLM, e.g. progress 250 of max 1000
                    // gives 25.0, sent as 25. Changes made by code (fromUser false) send nothing,
                    // so updating the bar causes no seek.
                    float percent = 1f * progress / max * 100;
                    if (fromUser) {
                        vlca.getActionHandler().vlmSeek((int) percent);
                    }
                }
            });
        } else {
            seekBar.setVisibility(View.GONE);
            timeProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public String getStreamingUrl() {
        return vlca.getVlcConfig().getStreamingUrl();
    }

    /**
     * The orientation is requested before the animation so the video layout appears in landscape.
     * The system bars stay shown and only the action bar is hidden.
     */
    public void switchToVideo() {
        if (autoRotate) {
            setOrientationToLandscape();
        }
        if (viewChangeAnimator != null) {
            viewChangeAnimator.switchVisibility();
        }
        setFullscreen(true);
        // Hide the action bar and show the system bar
        setActionbarVisibility(false);
        setSystemBarVisibility(true);

        batteryChangeNotifier.register();
        timeChangeNotifier.register();

        // The current SOUT is saved before the remote streaming SOUT replaces it, so
        // switchFromVideo can put it back.
        savedSout = vlca.getVlcController().getSout();
        String streamingSout = vlca.getVlcConfig().getRemoteSout();
        vlca.getVlcController().setSout(streamingSout);

        timeChangeNotifier.updateTime();
    }

    public void switchFromVideo() {
        // Everything below, including unregistering the notifiers and restoring the SOUT, runs
        // only when an animator exists.
        if (viewChangeAnimator != null) {
            if (autoRotate) {
                setOrientationToDefault();
            }
            viewChangeAnimator.switchVisibility();
            setFullscreen(false);
            setActionbarVisibility(true);

            if (batteryChangeNotifier.isRegistered()) {
                batteryChangeNotifier.unregister();
            }
            if (timeChangeNotifier.isRegistered()) {
                timeChangeNotifier.unregister();
            }

            // savedSout is null until switchToVideo has run once, in which case the controller's
            // SOUT is left alone.
            if (savedSout != null) {
                vlca.getVlcController().setSout(savedSout);
            }
        }
    }

    /**
     * Each mode sets its own flag and clears the opposite one, since FLAG_FORCE_NOT_FULLSCREEN
     * would otherwise override FLAG_FULLSCREEN.
     */
    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            vlca.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            vlca.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            vlca.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            vlca.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void setActionbarVisibility(boolean visible) {
        if (visible) {
            vlca.getSupportActionBar().show();
        } else {
            vlca.getSupportActionBar().hide();
        }
    }

    public void setOrientationToLandscape() {
        vlca.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * SENSOR lets the device's rotation decide, rather than restoring whatever orientation was
     * requested before landscape.
     */
    public void setOrientationToDefault() {
        vlca.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setSystemBarVisibility(boolean visible) {
        final View view = vlca.findViewById(R.id.videoview_container);
        // Ice Cream Sandwich and later hide the navigation bar; Honeycomb can only dim the bars
        // with low profile; older versions are left unchanged.
        if (!visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Clearing to SYSTEM_UI_FLAG_VISIBLE is also the state the layout listener checks
                // to bring the HUD back.
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }
}
