/*
 * Remote-control screen for a VLC instance reached through a controller built from the stored
 * configuration. onCreate wires the collaborators: one VlcEventHandler receives the controller's
 * status, playlist, file-list and VLM updates and also feeds the Scheduler. VlcActionHandler takes
 * button and key input, and the streaming managers handle video streaming. onResume points the
 * controller at the current device URL, starts the scheduler and requests the playlist and status.
 * onPause stops the scheduler and streaming, and onStop stops reverse streaming. Helper objects
 * receive this activity and reach the collaborators through the getters.
 */
package net.meldaro.android.vlchd.gui.act;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.meldaro.android.support.Activity;

import net.meldaro.android.vlchd.R;
import net.meldaro.android.vlchd.gui.control.ReverseStreamingManager;
import net.meldaro.android.vlchd.gui.control.StreamingManager;
import net.meldaro.android.vlchd.gui.control.VlcActionHandler;
import net.meldaro.android.vlchd.gui.control.VlcEventHandler;
import net.meldaro.android.vlchd.gui.control.VlcViewWirer;
import net.meldaro.android.vlchd.gui.data.VlcConfiguration;
import net.meldaro.android.vlchd.gui.util.OptionsMenuManager;
import net.meldaro.android.vlchd.gui.util.VlcToasty;
import net.meldaro.android.vlchd.httpinterface.control.VlcControllerL3;
import net.meldaro.android.vlchd.httpinterface.util.Scheduler;
import net.meldaro.android.vlchd.util.DialogManager;
import net.meldaro.android.vlchd.util.FeatureManager;

public class VlcRemoteActivity extends Activity {
    /**
     * Gets the first chance at building the options menu and at handling selections.
     */
    private OptionsMenuManager omm;
    /**
     * Created on the UI thread; post() hands runnables to it.
     */
    private Handler postHandler = new Handler();
    private VlcControllerL3 vlcc;
    private VlcActionHandler actionHandler;
    /**
     * A single object serves as all four controller listeners and as the scheduler's handler.
     */
    private VlcEventHandler vlch;
    private StreamingManager streamingManager;
    private ReverseStreamingManager reverseStreamingManager;
    private VlcConfiguration vlcConfig;
    private Scheduler scheduler;
    
    
    /*
     * Getter.
     */
    
    public VlcControllerL3 getVlcController() {
        return vlcc;
    }
    
    public VlcActionHandler getActionHandler() {
        return actionHandler;
    }
    
    public StreamingManager getStreamingManager() {
        return streamingManager;
    }
    
    public ReverseStreamingManager getReverseStreamingManager() {
        return reverseStreamingManager;
    }
    
    public VlcConfiguration getVlcConfig() {
        return vlcConfig;
    }
    
    public Scheduler getScheduler() {
        return scheduler;
    }
    
    public OptionsMenuManager getOptionsMenuManager() {
        return omm;
    }
    
    /*
     * Methods (non-Javadoc).
     */
    
    /** Called when activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // create options menu manager
        omm = new OptionsMenuManager(this);
        
        // create VLC configuration
        vlcConfig = new VlcConfiguration(this);
        
        // create VLC controller
        String address = vlcConfig.getControllerUrl();
        // The URL read here can go stale; onResume sets it again.
        vlcc = new VlcControllerL3(address);
        vlcc.setUseNewOpenMode(vlcConfig.useNewStreamingMode());
        
        // create VLC event listener
        vlch = new VlcEventHandler(this);
        // register handler on vlc controller
        vlcc.registerStatusChangeListener(vlch);
        vlcc.registerPlaylistChangeListener(vlch);
        vlcc.registerFileListChangeListener(vlch);
        vlcc.registerVlmOnUpdateListener(vlch);
        
        // create scheduler and add handler
        scheduler = new Scheduler(vlch);
        
        // create VLC action handler
        actionHandler = new VlcActionHandler(this);
        // Created after actionHandler, which it is given.
        reverseStreamingManager = new ReverseStreamingManager(this, actionHandler);
        
        // wire view
        wireViews();
        
        // streaming manager
        streamingManager = new StreamingManager(this);
        // Created after wireViews and wires its own views.
        streamingManager.initAndWireViews();
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Wire view.
     */
    private void wireViews() {
        // Also re-run by onConfigurationChanged against freshly inflated views, so a new wirer is
        // built each time.
        VlcViewWirer vlcw = new VlcViewWirer(this);
        vlcw.wireViewPager();
        vlcw.wirePlaylistView();
        vlcw.wireFileListView();
        vlcw.wireDeviceFileListView();
        vlcw.wireCoverView();
        vlcw.wireVolumeSeekBar();
        vlcw.wireTimeSeekBar();
        // register view providers at visual providers
        VlcToasty.init(this);
        // set long click listeners
        final View playButton = findViewById(R.id.btn_pp);
        // A long press forwards with the flag true, and returning true consumes the press so no
        // plain click follows.
        playButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                actionHandler.onButtonClick(playButton, true);
                return true;
            }
        });
    }

    public void onButtonClick(View view) {
        // Plain clicks forward with the long-click flag false.
        actionHandler.onButtonClick(view, false);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys go to the action handler first; only unhandled keys reach the default dispatch.
        return actionHandler.dispatchKeyEvent(event)
            ? true
            : super.dispatchKeyEvent(event);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The remote layout is rebuilt in place instead of the activity being recreated, and the
        // pager page is kept: if page 2 is showing before rotation, page 2 is selected again
        // afterwards.
        ViewGroup remoteContainer = (ViewGroup) findViewById(R.id.remote_container);
        ViewPager viewPager = (ViewPager) remoteContainer.findViewById(R.id.viewpager);
        int currentItem = viewPager.getCurrentItem();
        // The old views are removed first, so the new layout does not stack on top of them.
        remoteContainer.removeAllViews();
        LayoutInflater.from(this)
            .inflate(R.layout.remote_layout, remoteContainer, true);
        ViewPager newViewPager = (ViewPager) remoteContainer.findViewById(R.id.viewpager);
        wireViews();
        // Set after wireViews so the page is chosen on the rewired pager.
        newViewPager.setCurrentItem(currentItem);
        // The new title view starts empty, so it is filled at once.
        vlch.getTitleViewUpdater().updateTitleView();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // perform isDeviceSelectable check
        if (!vlcConfig.isDeviceSelectable()) {
            // finish() only schedules the close, so the steps below are skipped by returning.
            Intent intent = new Intent(this, DeviceListActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // re-set url if device changed
        vlcc.setUrl(vlcConfig.getControllerUrl());
        // start scheduler
        scheduler.start();
        // fetch playlist immediately
        actionHandler.getPlayList(true);
        actionHandler.requestUpdateStatus();
        // start streaming
        streamingManager.onResume();
        
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling and streaming while the screen is not in the foreground.
        scheduler.stop();
        streamingManager.onPause();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Reverse streaming keeps running through onPause and only stops once the activity is no
        // longer visible.
        reverseStreamingManager.stopStreaming();
    }
    
    /**
     * Post a runnable to the VLC remote UI thread.
     * @param runnable the runnable
     */
    public void post(Runnable runnable) {
        // Lets helper classes run view updates on the UI thread.
        postHandler.post(runnable);
    }
    

    /*******
     * Menu 
     *******/
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The stream item and, further down, the sout item appear only when FeatureManager allows
        // streaming.
        if (FeatureManager.isStreamingAllowed()) {
            menu.add(Menu.NONE, R.string.view_stream, Menu.NONE, R.string.view_stream)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        menu.add(Menu.NONE, R.string.menu_help, Menu.FIRST, R.string.menu_help)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        menu.add(Menu.NONE, R.string.menu_devices, Menu.FIRST, R.string.menu_devices);
        // The manager adds its own items in among these.
        omm.onCreateOptionsMenu(menu);
        if (FeatureManager.isStreamingAllowed()) {
            menu.add(Menu.NONE, R.string.menu_sout, Menu.FIRST, R.string.menu_sout);
        }
        menu.add(Menu.NONE, R.string.menu_preferences, Menu.FIRST, R.string.menu_preferences);
        menu.add(Menu.NONE, R.string.menu_exit, Menu.FIRST, R.string.menu_exit);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        // The switch runs only for items the options menu manager did not handle.
        if (!omm.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                // ActionBar: Home
                case android.R.id.home:
                    Intent homeIntent = new Intent(this, DeviceListActivity.class);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(homeIntent);
                    break;
                case R.string.menu_sout:
                    Intent soutIntent = new Intent(this, SoutPreferenceActivity.class);
                    startActivity(soutIntent);
                    break;
                case R.string.menu_devices:
                    Intent devicesIntent = new Intent(this, DeviceListActivity.class);
                    startActivity(devicesIntent);
                    break;
                case R.string.menu_preferences:
                    Intent preferencesIntent = new Intent(this, VlcPreferenceActivity.class);
                    startActivity(preferencesIntent);
                    break;
                case R.string.menu_exit:
                    // Exiting goes through MainActivity instead of finishing only this screen.
                    MainActivity.exit(this);
                    break;
                case R.string.view_stream:
                    streamingManager.switchToVideo();
                    break;
                case R.string.menu_help:
                    DialogManager.showTutorial(this);
                    break;
                default:
                    consumed = false;
                    break;
            }
        }
        return consumed;
    }
}
