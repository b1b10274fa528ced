/*
 * Exercises the remote screen's streaming features against a FakeVlc server. It covers video mode
 * playing a stream while its HUD sends VLM commands, the legacy playlist path, the local and
 * remote sout toggle, and the files page. The files page browses a phone folder, serves a chosen
 * file over HTTP and keeps favourites. Each test stores one device pointing at the server, opens
 * VlcRemoteActivity through open() and asserts on the request strings the server records. tearDown
 * pauses and stops the activity unless the test already did, then stops the server.
 */
package net.meldaro.android.vlchd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;

import net.meldaro.android.vlchd.gui.act.VlcRemoteActivity;
import net.meldaro.android.vlchd.gui.data.JsonStringList;
import net.meldaro.android.vlchd.util.PortScanner;
import net.meldaro.android.vlchd.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StreamingTest {

    /**
     * Prefix of every VLM request the server records; awaitVlm appends the command to it.
     */
    private static final String VLM = "/requests/vlm_cmd.xml?command=";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FakeVlc vlc;
    private ActivityController<VlcRemoteActivity> controller;
    private VlcRemoteActivity act;
    /**
     * Set by the test that stops the activity itself, so tearDown does not pause and stop it a
     * second time.
     */
    private boolean stopped;

    @Before
    public void setUp() throws Exception {
        vlc = new FakeVlc();
        TestApp.installedDaysAgo(0);
        TestApp.storeDevices("pc", vlc.url());
    }

    @After
    public void tearDown() {
        if (controller != null && !stopped) {
            controller.pause().stop();
        }
        vlc.stop();
    }

    private void open() {
        controller = Robolectric.buildActivity(VlcRemoteActivity.class).setup();
        act = controller.get();
        // Every test starts only after the controller reports a current time of zero or more.
        FakeVlc.await(() -> act.getVlcController().getCurrentTime() >= 0);
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return act.findViewById(id).getVisibility();
    }

    private void awaitVlm(String command) {
        // Only spaces are encoded, e.g. "control Current play" is matched as
        // "control%20Current%20play".
        FakeVlc.await(() -> vlc.requests.contains(VLM + command.replace(" ", "%20")));
    }

    /** J10: the stream menu opens video mode, plays VLC's RTSP stream and the back key restores the remote. */
    @Test
    public void streamMenuPlaysRtspAndBackKeyReturns() {
        open();
        shadowOf(act).clickMenuItem(R.string.view_stream);
        assertEquals(View.VISIBLE, visibility(R.id.videoview_container));
        assertEquals(View.GONE, visibility(R.id.remote_container));
        // Entering video mode switches the sout to the default remote one; the back key later sets
        // ":sout=#display".
        assertEquals(act.getString(R.string.default_sout_remote), act.getVlcController().getSout());

        act.findViewById(R.id.cmc_btn_play_pause).performClick();
        awaitVlm("control Current play");
        assertEquals("rtsp://127.0.0.1:5554/stream.sdp",
                shadowOf((VideoView) act.findViewById(R.id.video_view)).getVideoURIString());

        // A level of 42 on a scale of 100 must show as "42%"; the looper is idled so the receiver
        // has run before the label is read.
        act.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("42%", text(R.id.textview_battery_level));
        assertFalse(text(R.id.textview_current_time).isEmpty());

        // Only the down event is sent, so the activity must leave video mode on key down.
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, visibility(R.id.videoview_container));
        assertEquals(View.VISIBLE, visibility(R.id.remote_container));
        assertEquals(":sout=#display", act.getVlcController().getSout());
    }

    /** J10: in video mode the HUD follows VLM's "Current" item and its buttons pause, seek and stop it. */
    @Test
    public void videoHudFollowsAndControlsVlm() {
        open();
        shadowOf(act).clickMenuItem(R.string.view_stream);
        View vlmButton = act.findViewById(R.id.cmc_btn_vlm_play_pause);
        // The VLM button's tag turns Boolean.TRUE once the HUD follows the Current item, so the
        // time is read only after that.
        FakeVlc.await(() -> Boolean.TRUE.equals(vlmButton.getTag()));
        // The label must start with position and length as mm:ss, here 30 s and 60 s.
        assertTrue(text(R.id.cmc_textview_time), text(R.id.cmc_textview_time).startsWith("00:30 / 01:00"));

        vlmButton.performClick();
        awaitVlm("control Current pause");
        // A DPAD right on the seek bar must send a seek; only the command prefix is matched, since
        // the test does not fix the amount.
        act.findViewById(R.id.cmc_progress_seekbar).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        FakeVlc.await(() -> !vlc.requestsWith(VLM + "control%20Current%20seek%20").isEmpty());

        View pp = act.findViewById(R.id.cmc_btn_play_pause);
        pp.performClick();
        // The button is clicked twice and a stop command must follow; what the first click sends
        // is not checked here.
        pp.performClick();
        awaitVlm("control Current stop");
        assertFalse(((VideoView) act.findViewById(R.id.video_view)).isPlaying());
    }

    /** J10: in legacy mode a streamed file goes through the playlist with the sout as option, not VLM. */
    @Test
    public void legacyModeStreamsThroughPlaylist() throws Exception {
        // commit writes at once, so legacy mode is set before the activity reads it in open().
        PreferenceManager.getDefaultSharedPreferences(TestApp.app()).edit()
                .putBoolean(TestApp.app().getString(R.string.key_legacy_mode), true).commit();
        open();
        act.getActionHandler().playFileAsStream("/media/a clip.wav");
        FakeVlc.await(() -> !vlc.requestsWith("command=in_play").isEmpty());
        // The greedy ".*" keeps everything after the last "&input=", which is then URL-decoded and
        // must carry the remote sout and a meta-title with the file's name.
        String input = URLDecoder.decode(vlc.requestsWith("command=in_play").get(0).replaceFirst(".*&input=", ""), "UTF-8");
        assertTrue(input, input.contains(act.getString(R.string.default_sout_remote))
                && input.contains(":meta-title=a clip.wav"));
        // In legacy mode no VLM command may be sent at all.
        assertTrue(vlc.requestsWith(VLM).isEmpty());
    }

    /** J10: the browser page's local/remote buttons take turns and each press switches the sout. */
    @Test
    public void soutButtonsToggleOutput() {
        open();
        assertEquals(View.VISIBLE, visibility(R.id.btn_st_local));
        act.findViewById(R.id.btn_st_local).performClick();
        // After local is pressed, only the remote button shows and the sout is the remote one;
        // pressing remote gives the reverse.
        FakeVlc.await(() -> visibility(R.id.btn_st_remote) == View.VISIBLE && visibility(R.id.btn_st_local) == View.GONE);
        assertEquals(act.getString(R.string.default_sout_remote), act.getVlcController().getSout());
        act.findViewById(R.id.btn_st_remote).performClick();
        FakeVlc.await(() -> visibility(R.id.btn_st_local) == View.VISIBLE && visibility(R.id.btn_st_remote) == View.GONE);
        assertEquals(act.getString(R.string.default_sout_local), act.getVlcController().getSout());
    }

    private ListView showFilesPage(File folder) throws Exception {
        int port;
        // Binding to port 0 and closing at once yields a free port number for the app's file
        // server.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Port and folder are stored before open(), so the files page starts in this folder and
        // serves on this port.
        Preferences.putString(TestApp.app(), R.string.key_reverse_streaming_port, String.valueOf(port));
        Preferences.putString(TestApp.app(), R.string.key_local_path_default, folder.getAbsolutePath());
        open();
        ((ViewPager) act.findViewById(R.id.viewpager)).setCurrentItem(3);
        ListView list = (ListView) act.findViewById(R.id.device_filelist);
        // Rows are laid out after setCurrentItem returns, so they are awaited.
        FakeVlc.await(() -> list.getChildCount() > 0);
        return list;
    }

    private String row(ListView list, int position) {
        // Reads a laid-out child row, so only positions currently shown as children can be read.
        return ((TextView) list.getChildAt(position).findViewById(R.id.fl_tv_item_title)).getText().toString();
    }

    /** J9: a phone file is served over HTTP and played on VLC, with status and notification until the screen is left. */
    @Test
    public void phoneFilePlaysOnVlcUntilScreenLeft() throws Exception {
        // This host goes into the URL the player is told to open, so the test cannot run without
        // an interface address.
        String host = PortScanner.getHostAlt();
        assertNotNull("no interface address to serve on", host);
        File folder = tmp.newFolder("phone");
        new File(folder, "sub").mkdir();
        byte[] bytes = "not really a video".getBytes();
        Files.write(new File(folder, "a clip.mp4").toPath(), bytes);
        ListView list = showFilesPage(folder);
        int port = Integer.parseInt(Preferences.getString(act, R.string.key_reverse_streaming_port));
        // ".." comes first, then folders, then files, the same order LocalRulesTest checks.
        assertEquals(Arrays.asList("..", "sub", "a clip.mp4"), Arrays.asList(row(list, 0), row(list, 1), row(list, 2)));

        list.getChildAt(2).performLongClick();
        // The long press opens an item dialog, and item 0 is the action that streams the file.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        String url = "http://" + host + ":" + port + "/a clip.mp4";
        // The status label shows the URL with its raw space, while the in_play input decodes to
        // the URL with %20, so the served URL is encoded once more inside the request.
        FakeVlc.await(() -> !vlc.requestsWith("command=in_play").isEmpty() && url.equals(text(R.id.textview_rs_status)));
        String input = vlc.requestsWith("command=in_play").get(0).replaceFirst(".*&input=", "");
        assertEquals(url.replace(" ", "%20"), URLDecoder.decode(input, "UTF-8"));
        assertEquals(View.VISIBLE, visibility(R.id.textview_rs_status));
        // Fetching the path with %20 must return the file's exact bytes.
        try (InputStream in = new URL("http://127.0.0.1:" + port + "/a%20clip.mp4").openStream()) {
            assertEquals(new String(bytes), new String(in.readAllBytes()));
        }
        NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        // While serving, exactly one notification is posted.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        controller.pause().stop();
        stopped = true;
        // Runs work posted by the stop before the server, label and notification are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The connection must be refused; if the connect succeeds, the test fails.
        try (Socket s = new Socket("127.0.0.1", port)) {
            fail("still serving");
        } catch (ConnectException expected) {
        }
        assertEquals(View.GONE, visibility(R.id.textview_rs_status));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    /** J9: the star on the files page keeps the phone's current folder as a favourite. */
    @Test
    public void phoneFavouritesKeepCurrentFolder() throws Exception {
        // The folder name contains "..", so the stored path must match the absolute path exactly.
        File folder = tmp.newFolder("phone..2");
        showFilesPage(folder);
        shadowOf(act).clickMenuItem(R.string.options_menu_fav_computer);
        ((ViewGroup) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).getChildAt(0).performClick();
        // Stored as a JSON string list under key_local_favorites with exactly this one path.
        assertEquals(Arrays.asList(folder.getAbsolutePath()),
                JsonStringList.create(Preferences.getString(act, R.string.key_local_favorites)));
    }

    /** J9: tapping folders browses the phone's storage and the label follows the current folder. */
    @Test
    public void filesPageBrowsesFolders() throws Exception {
        File folder = tmp.newFolder("phone");
        File sub = new File(folder, "sub");
        sub.mkdir();
        Files.write(new File(sub, "inner.mp4").toPath(), new byte[1]);
        ListView list = showFilesPage(folder);
        assertEquals(folder.getAbsolutePath(), text(R.id.textview_cd_rs));

        // Row 1 is "sub", since ".." is row 0; inside it, ".." and "inner.mp4" make two rows, and
        // row 0 leads back up.
        shadowOf(list).performItemClick(1);
        FakeVlc.await(() -> list.getChildCount() == 2 && "inner.mp4".equals(row(list, 1)));
        assertEquals(sub.getAbsolutePath(), text(R.id.textview_cd_rs));
        shadowOf(list).performItemClick(0);
        FakeVlc.await(() -> list.getChildCount() == 2 && "sub".equals(row(list, 1)));
        assertEquals(folder.getAbsolutePath(), text(R.id.textview_cd_rs));
    }
}
