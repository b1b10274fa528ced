/*
 * Runs the launcher and the device list under Robolectric against a FakeVlc server. Each test
 * stores devices and an install age through TestApp, starts the screens, and checks the rows, the
 * reachability marks, the trial status on the feature panel, the rating reminder, and what a tap
 * or a long press stores in preferences.
 */
package net.meldaro.android.vlchd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.meldaro.android.vlchd.gui.act.DeviceListActivity;
import net.meldaro.android.vlchd.gui.act.MainActivity;
import net.meldaro.android.vlchd.gui.act.VlcRemoteActivity;
import net.meldaro.android.vlchd.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    private FakeVlc vlc;

    @Before
    public void setUp() throws Exception {
        vlc = new FakeVlc();
        // An install time of now means a full trial unless a test changes it.
        TestApp.installedDaysAgo(0);
    }

    @After
    public void tearDown() {
        vlc.stop();
    }

    /**
     * Passes on the intent MainActivity started, so the device list sees the launch extra and runs
     * its launch-time steps.
     */
    private DeviceListActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(DeviceListActivity.class, next).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void launchListsDevicesMarksReachabilityAndShowsTrial() {
        // The second device points at port 1, where nothing is expected to answer, so only the
        // first can be reachable.
        TestApp.storeDevices("pc", vlc.url(), "gone", "http://127.0.0.1:1");
        DeviceListActivity list = launch();
        ListView listView = list.getListView();
        // Waits for the second row's mark because the check for the unreachable device can finish
        // after the first.
        FakeVlc.await(() -> listView.getChildAt(1) != null
                && listView.getChildAt(1).findViewById(R.id.device_available_status).getVisibility() == View.VISIBLE);

        assertEquals("pc", text(listView.getChildAt(0), R.id.device_name));
        assertEquals(vlc.url(), text(listView.getChildAt(0), R.id.device_url));
        assertEquals(View.VISIBLE, listView.getChildAt(0).findViewById(R.id.device_available_status).getVisibility());
        // The reachability check sends this request to the fake server.
        assertTrue(vlc.requests.contains("/?null"));
        // A trial started moments ago shows as just under seven days.
        assertTrue(text(list.getWindow().getDecorView(), R.id.text_status_streaming).contains("6d 23h"));

        // Clicking the feature panel opens a dialog that holds the pro-market button.
        list.findViewById(R.id.feature_panel).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.btn_vlc_hd_pro_market));
    }

    /** J1: in a scrolled list each mark lands on the row of the device that was checked. */
    @Test
    public void marksFollowScrolledRows() {
        String[] devices = new String[60];
        // Fills 29 unreachable devices before the reachable one, which ends up at index 58 / 2 =
        // 29.
        for (int i = 0; i < 58; i += 2) {
            devices[i] = "gone" + i;
            devices[i + 1] = "http://127.0.0.1:1";
        }
        devices[58] = "pc";
        devices[59] = vlc.url();
        TestApp.storeDevices(devices);
        ActivityController<DeviceListActivity> controller = Robolectric.buildActivity(DeviceListActivity.class).setup();
        ListView listView = controller.get().getListView();
        // Scrolls so that the reachable row is no longer the first child view.
        listView.setSelection(29);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(listView.getFirstVisiblePosition() > 0);
        // Pausing and resuming reloads the list and runs the check again while the list is
        // scrolled.
        controller.pause().resume();
        // A child view's index is the row position minus the first visible position.
        FakeVlc.await(() -> listView.getChildAt(29 - listView.getFirstVisiblePosition())
                .findViewById(R.id.device_available_status).getVisibility() == View.VISIBLE);
        ImageView mark = (ImageView) listView.getChildAt(29 - listView.getFirstVisiblePosition())
                .findViewById(R.id.device_available_status);
        assertEquals(android.R.drawable.presence_online, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    /** J14: the rating reminder comes on the eleventh launch; an answer is stored and stops it. */
    @Test
    public void ratingReminderUntilAnswered() {
        // A stored count of 10 makes the next launch the eleventh.
        Preferences.putInteger(TestApp.app(), R.string.key_meta_launch_count, 10);
        DeviceListActivity list = launch();
        AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.msg_request_rate_title), shadowOf(reminder).getTitle());
        // The negative answer is stored as "rating_no".
        reminder.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("rating_no", Preferences.getString(list, R.string.key_meta_rating));

        launch();
        // No new dialog appears on the next launch, but the launch is still counted, so the count
        // reaches 12.
        assertTrue(ShadowDialog.getLatestDialog() == reminder);
        assertEquals(12, Preferences.getInteger(list, R.string.key_meta_launch_count));
    }

    @Test
    public void trialOverShowsNo() {
        // Eight days after install the trial is over, so the panel shows the "no" text and the
        // reverse-streaming "no" icon.
        TestApp.installedDaysAgo(8);
        DeviceListActivity list = launch();
        assertEquals(list.getString(R.string.status_streaming_no), text(list.getWindow().getDecorView(), R.id.text_status_streaming));
        assertEquals(View.VISIBLE, list.findViewById(R.id.icon_status_reverse_streaming_no).getVisibility());
    }

    @Test
    public void tapSelectsAndLongPressDeletes() {
        TestApp.storeDevices("a", vlc.url(), "b", vlc.url());
        DeviceListActivity list = launch();
        ListView listView = list.getListView();
        // A tap on row 1 stores 1 as the device index and starts the remote screen.
        shadowOf(listView).performItemClick(1);
        assertEquals(1, Preferences.getInteger(list, R.string.key_device_index));
        assertEquals(VlcRemoteActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        listView.getChildAt(0).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The long press opens the device's pop-up menu, whose first entry deletes the device; the
        // stored JSON then holds only "b", and the adapter shows one row.
        shadowOf(menu).clickOnItem(0);
        String stored = Preferences.getString(list, R.string.key_device_list);
        assertTrue(stored, !stored.contains("\"a\"") && stored.contains("\"b\""));
        assertEquals(1, listView.getAdapter().getCount());
    }
}
