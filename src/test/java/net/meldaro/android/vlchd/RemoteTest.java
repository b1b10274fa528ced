/*
 * Drives the remote activity under Robolectric against a FakeVlc server and checks both what the
 * screen shows and which requests the app sends. Each test starts a fresh server, stores it as the
 * only device and waits for the first poll before acting. The helpers click views or open menus
 * and then wait on the server's request log or on the screen, idling the main looper while they
 * wait. Connection loss comes from stopping the server, and reconnection from starting a new one
 * on a new port and storing that. The expected texts follow from the sample XML the fake serves.
 */
package net.meldaro.android.vlchd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import net.meldaro.android.vlchd.gui.act.DeviceListActivity;
import net.meldaro.android.vlchd.gui.act.MainActivity;
import net.meldaro.android.vlchd.gui.act.SoutPreferenceActivity;
import net.meldaro.android.vlchd.gui.act.VlcPreferenceActivity;
import net.meldaro.android.vlchd.gui.act.VlcRemoteActivity;
import net.meldaro.android.vlchd.gui.data.VlcConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

    /**
     * Replaced by reconnect, so tearDown stops whichever server is current.
     */
    private FakeVlc vlc;
    private ActivityController<VlcRemoteActivity> controller;
    private VlcRemoteActivity act;

    @Before
    public void setUp() throws Exception {
        // The fake binds a free port, so its URL differs in each test and can only be stored after
        // it has started.
        vlc = new FakeVlc();
        TestApp.installedDaysAgo(0);
        TestApp.storeDevices("pc", vlc.url());
        controller = Robolectric.buildActivity(VlcRemoteActivity.class).setup();
        act = controller.get();
        // Waits for the first poll to land: the volume text ends in a percent sign once status has
        // been read, the playlist holds both sample rows, and no offline mark sits in the action
        // bar.
        FakeVlc.await(() -> text(R.id.textview_volume).endsWith("%") && list(R.id.playlist).getCount() == 2
                && act.getSupportActionBar().getCustomView() == null);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        vlc.stop();
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private ListView list(int id) {
        return (ListView) act.findViewById(id);
    }

    private void click(int id) {
        act.findViewById(id).performClick();
    }

    private void awaitRequest(String text) {
        FakeVlc.await(() -> !vlc.requestsWith(text).isEmpty());
    }

    /** Runs a user action that makes VLC's playlist reload, and waits until the screen shows the reload. */
    private void reloading(Runnable action, String request) {
        // Compares by identity, so any refill of the adapter counts as a reload even when it shows
        // the same item as before.
        Object shown = list(R.id.playlist).getAdapter().getItem(0);
        action.run();
        awaitRequest(request);
        FakeVlc.await(() -> list(R.id.playlist).getAdapter().getItem(0) != shown);
    }

    private void menu(int id) {
        // Fails at once when no item with that id handled the action; the await with an
        // always-true condition then only idles the main looper so work posted by the click runs.
        assertTrue(act.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0));
        FakeVlc.await(() -> true);
    }

    private ViewPager pager() {
        return (ViewPager) act.findViewById(R.id.viewpager);
    }

    private AlertDialog longPressRow(ListView listView, int position) {
        // getChildAt counts visible rows, so the position matches the adapter position only while
        // the list is scrolled to the top.
        listView.getChildAt(position).performLongClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String startedActivity() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next
        // activity started after the previous check.
        return shadowOf(act).getNextStartedActivity().getComponent().getClassName();
    }

    private View loseConnection() {
        // With the server gone, the next-track request fails, and that failure is what should
        // bring up the offline view in the action bar.
        vlc.stop();
        click(R.id.btn_fw2);
        FakeVlc.await(() -> act.getSupportActionBar().getCustomView() != null);
        return act.getSupportActionBar().getCustomView();
    }

    private void reconnect() throws Exception {
        vlc = new FakeVlc();
        TestApp.storeDevices("pc", vlc.url());
        // A pause and resume lets the activity pick up the newly stored URL; the wait then holds
        // until a successful request removes the offline view.
        controller.pause().resume();
        FakeVlc.await(() -> act.getSupportActionBar().getCustomView() == null);
    }

    /** J4: status polling fills the bottom bar, and its buttons and the volume key reach VLC. */
    @Test
    public void controlPlayback() {
        // Status time 30 and length 60 give 00:30 / 01:00, and 30 - 60 = -30 remaining.
        assertEquals("00:30 / 01:00 / -00:30", text(R.id.textview_time));
        assertEquals("02:00 / 02:30 / -00:30", text(R.id.textview_totaltime));
        // A status volume of 256 is shown as 100%.
        assertEquals(act.getString(R.string.eh_tv_volume) + " 100%", text(R.id.textview_volume));
        assertEquals(android.R.drawable.ic_media_pause,
                shadowOf(((ImageView) act.findViewById(R.id.btn_pp)).getDrawable()).getCreatedFromResId());

        click(R.id.btn_pp);
        // The id sent is 4, the current item's id in the playlist sample.
        awaitRequest("command=pl_pause&id=4");
        act.findViewById(R.id.btn_pp).performLongClick();
        awaitRequest("command=pl_stop");
        click(R.id.btn_fw1);
        awaitRequest("command=seek&val=60");
        click(R.id.btn_bw1);
        awaitRequest("command=seek&val=0");
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // The plus sign of +20 arrives encoded as %2B.
        awaitRequest("command=volume&val=%2B20");
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        awaitRequest("command=volume&val=-20");

        SeekBar volume = (SeekBar) act.findViewById(R.id.seekbar_volume);
        volume.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // A right-arrow step moves each seek bar by its key increment, from the polled volume of
        // 256 and from the polled time of 30, and the new value is sent straight away.
        awaitRequest("command=volume&val=" + (256 + volume.getKeyProgressIncrement()));
        SeekBar time = (SeekBar) act.findViewById(R.id.seekbar_time);
        time.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        awaitRequest("command=seek&val=" + (30 + time.getKeyProgressIncrement()));
        // Previous and next track make the playlist reload, so the helper also waits for new rows.
        reloading(() -> click(R.id.btn_bw2), "command=pl_previous");
        reloading(() -> click(R.id.btn_fw2), "command=pl_next");
    }

    /** J4: after a rotation the rebuilt play/pause button still stops VLC on a long press. */
    @Test
    public void longPressStopsAfterRotation() {
        // Copies the current configuration so that only the orientation changes.
        Configuration landscape = new Configuration(act.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // The view is looked up again after the change, so the long press reaches the button that
        // exists afterwards.
        act.findViewById(R.id.btn_pp).performLongClick();
        awaitRequest("command=pl_stop");
    }

    /** J5: the extended controls send VLC's hotkeys and commands; a long press explains a button. */
    @Test
    public void extendedControls() {
        reloading(() -> click(R.id.btn_ext_up), "command=key&val=nav-up");
        // Successive taps step through the aspect ratios, starting at Default and then 1:1.
        click(R.id.btn_aspect_ratio);
        awaitRequest("command=aspectratio&val=Default");
        click(R.id.btn_aspect_ratio);
        awaitRequest("command=aspectratio&val=1:1");
        click(R.id.btn_ext_fullscreen);
        awaitRequest("command=fullscreen");
        click(R.id.btn_ext_snapshot);
        awaitRequest("command=snapshot");

        act.findViewById(R.id.btn_ext_up).performLongClick();
        // A long press shows the button's own label as a toast instead of sending a command.
        assertEquals(act.getString(R.string.btn_ext_up), ShadowToast.getTextOfLatestToast());
    }

    /** J6: the playlist marks the current item; tap plays, the menu deletes, the buttons act. */
    @Test
    public void playlist() {
        ListView playlist = list(R.id.playlist);
        // Row 1 is the current item: its title is bold and its icon is the play icon, while the
        // other row shows the pause icon.
        FakeVlc.await(() -> playlist.getChildCount() == 2);
        View current = playlist.getChildAt(1);
        assertEquals("My_Show.S01E02.[720p].wav", ((TextView) current.findViewById(R.id.pl_tv_item_title)).getText().toString());
        assertEquals(android.R.drawable.ic_media_play,
                shadowOf(((ImageView) current.findViewById(R.id.pl_iv_item_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(Typeface.BOLD, ((TextView) current.findViewById(R.id.pl_tv_item_title)).getTypeface().getStyle());
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(((ImageView) playlist.getChildAt(0)
                .findViewById(R.id.pl_iv_item_icon)).getDrawable()).getCreatedFromResId());

        // Tapping a row plays it by id; the sample's first item has id 3.
        reloading(() -> shadowOf(playlist).performItemClick(0), "command=pl_play&id=3");
        click(R.id.btn_pl_loop);
        awaitRequest("command=pl_loop");
        reloading(() -> click(R.id.btn_pl_clear), "command=pl_empty");
        reloading(() -> click(R.id.btn_pl_shuffle), "command=pl_random");

        // In the long-press dialog entry 1 deletes the row and entry 0 plays it, so the second
        // play request for id 3 comes from that dialog.
        reloading(() -> shadowOf(longPressRow(playlist, 1)).clickOnItem(1), "command=pl_delete&id=4");
        FakeVlc.await(() -> act.getString(R.string.vvw_msg_pl_item_delete).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(longPressRow(playlist, 0)).clickOnItem(0);
        FakeVlc.await(() -> vlc.requestsWith("command=pl_play&id=3").size() == 2);
    }

    /** J7: the browser page lists VLC's folder, folders first, and browses, plays, queues and keeps favourites. */
    @Test
    public void browseComputer() {
        pager().setCurrentItem(2);
        ListView files = list(R.id.filelist);
        FakeVlc.await(() -> files.getChildCount() == 4);
        // The first listing asks for %7E, the encoded tilde, and the folder line then shows /media
        // from the listing.
        assertTrue(vlc.requests.contains("/requests/browse.xml?dir=%7E"));
        // Folders come before files: the parent entry, then sub, then the two files.
        String[] names = { "..", "sub", "a clip.wav", "My_Show.S01E02.[720p].wav" };
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) files.getChildAt(i).findViewById(R.id.fl_tv_item_title)).getText().toString());
        }
        assertEquals("/media", text(R.id.textview_cd));

        shadowOf(files).performItemClick(1);
        awaitRequest("/requests/browse.xml?dir=%2Fmedia%2Fsub");
        click(R.id.btn_fl_back);
        awaitRequest("/requests/browse.xml?dir=%2Fmedia%2F..");

        shadowOf(files).performItemClick(2);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // The input is the file URI sent as a query value, so the space already escaped as %20
        // inside the URI is escaped again to %2520.
        awaitRequest("/requests/status.xml?command=in_play&input=file%3A%2F%2F%2F%2Fmedia%2Fa%2520clip.wav");
        // FakeVlc answers the same listing for every folder, so sub holds the same two files and
        // enqueueing it sends one request for each of them.
        shadowOf(longPressRow(files, 1)).clickOnItem(0);
        awaitRequest("command=in_enqueue&input=file%3A%2F%2F%2F%2Fmedia%2Fa%2520clip.wav");
        awaitRequest("command=in_enqueue&input=file%3A%2F%2F%2F%2Fmedia%2FMy_Show.S01E02.%255B720p%255D.wav");

        menu(R.string.options_menu_fav_computer);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup content = (ViewGroup) shadowOf(dialog).getView();
        // The dialog's first child stores the folder shown, /media/, as a favourite; its second
        // child lists the favourites, and tapping one browses there and closes the dialog.
        content.getChildAt(0).performClick();
        assertEquals(1, new VlcConfiguration(act).getFavorites().size());
        assertEquals("/media/", new VlcConfiguration(act).getFavorites().get(0));
        ListView favorites = (ListView) content.getChildAt(1);
        FakeVlc.await(() -> favorites.getChildCount() == 1);
        shadowOf(favorites).performItemClick(0);
        FakeVlc.await(() -> vlc.requests.contains("/requests/browse.xml?dir=%2Fmedia%2F"));
        assertFalse(dialog.isShowing());
    }

    /** J8: the title page shows the current item's tags; the cover toggles full size; IMDb searches the cleaned name. */
    @Test
    public void whatIsPlaying() {
        pager().setCurrentItem(4);
        FakeVlc.await(() -> text(R.id.tag_artist).length() > 0);
        // The cover is fetched for id 4, the current item; the fake serves a PNG, so the view
        // holds a decoded bitmap rather than the fallback resource.
        awaitRequest("/art?id=4");
        assertEquals("The Band", text(R.id.tag_artist));
        assertEquals("My_Show.S01E02.[720p].wav", text(R.id.tag_filename));
        assertEquals(act.getString(R.string.album) + ": Live", text(R.id.tag_album));
        assertEquals(act.getString(R.string.date) + ": 1999", text(R.id.tag_date));
        ImageView cover = (ImageView) act.findViewById(R.id.cover_art);
        assertTrue(cover.getDrawable() instanceof BitmapDrawable);

        View info = act.findViewById(R.id.image_and_info);
        // Each tap on the cover toggles between full height with the title controls hidden and
        // wrapped height with them shown again.
        click(R.id.cover_art);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, info.getLayoutParams().height);
        assertEquals(View.GONE, act.findViewById(R.id.ctrls_title).getVisibility());
        click(R.id.cover_art);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, info.getLayoutParams().height);
        assertEquals(View.VISIBLE, act.findViewById(R.id.ctrls_title).getVisibility());

        click(R.id.btn_ct_go_imdb);
        FakeVlc.await(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent search = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // The search term is the file name cut down to My Show: the underscore becomes a space and
        // the episode tag, quality and extension are dropped.
        assertEquals("http://www.imdb.com/find?q=My%20Show", search.getDataString());

        // With the art request failing, the next track's cover falls back to the no_cover
        // resource.
        vlc.artFails = true;
        reloading(() -> click(R.id.btn_fw2), "command=pl_next");
        assertEquals(R.drawable.no_cover, shadowOf(cover.getDrawable()).getCreatedFromResId());
    }

    /** J3: deleting the device in use from the remote's device list closes the remote on return. */
    @Test
    public void deletingDeviceInUseClosesRemote() {
        menu(R.string.menu_devices);
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class,
                shadowOf(act).getNextStartedActivity()).setup().get();
        // Long-presses the only device row, and the dialog's first entry deletes that device.
        devices.getListView().getChildAt(0).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // Walks the remote through stop and restart as on return from the device list; finding its
        // device gone, the remote finishes and opens the device list.
        controller.pause().stop().restart().start().resume();
        assertTrue(act.isFinishing());
        assertEquals(DeviceListActivity.class.getName(), startedActivity());
    }

    /** J11: a failing VLC puts the offline mark in the action bar, a tap explains it, success hides it. */
    @Test
    public void connectionStatus() throws Exception {
        View status = loseConnection();
        // The offline mark is a custom action bar view, so the custom display option has to be on
        // for it to show.
        assertTrue((act.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);
        assertEquals(act.getString(R.string.lbl_offline), ((TextView) status).getText().toString());
        status.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The explanation dialog's first child holds the connection-lost text; reconnect then
        // checks that a successful poll hides the mark.
        TextView explanation = (TextView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        assertEquals(act.getString(R.string.msg_connection_lost), explanation.getText().toString());
        reconnect();
    }

    /** J12: the options menu opens help, devices, stream output, preferences, and exit closes the app. */
    @Test
    public void optionsMenu() {
        menu(R.string.menu_help);
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewPager tutorial = (ViewPager) ((ViewGroup) shadowOf(help).getView()).getChildAt(1);
        // The help tutorial has nine pages, each titled with its number in parentheses.
        assertEquals(9, tutorial.getAdapter().getCount());
        assertEquals("(1) " + act.getString(R.string.help_title_1), tutorial.getAdapter().getPageTitle(0));
        assertEquals("(9) " + act.getString(R.string.help_title_9), tutorial.getAdapter().getPageTitle(8));
        assertNotNull(((ImageView) tutorial.getChildAt(0).findViewById(R.id.iv_help_image)).getDrawable());
        // The device list's own help is opened as well, to check that its pages are built with
        // that activity as their context.
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.string.menu_help);
        FakeVlc.await(() -> true);
        ViewGroup listHelp = (ViewGroup) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        assertSame(list, ((ViewPager) listHelp.getChildAt(1)).getChildAt(0).getContext());

        menu(R.string.menu_devices);
        assertEquals(DeviceListActivity.class.getName(), startedActivity());
        menu(R.string.menu_sout);
        assertEquals(SoutPreferenceActivity.class.getName(), startedActivity());
        menu(R.string.menu_preferences);
        assertEquals(VlcPreferenceActivity.class.getName(), startedActivity());

        // Exit restarts MainActivity in a cleared new task; built from that intent, MainActivity
        // finishes at once and starts nothing.
        menu(R.string.menu_exit);
        Intent exit = shadowOf(act).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, exit.getFlags());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, exit).setup().get();
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
