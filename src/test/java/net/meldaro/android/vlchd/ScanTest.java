/*
 * Drives the device-scan flow under Robolectric. The device list's scan menu starts ScanActivity
 * for a result, and the scan screen reports that Wi-Fi is missing. A row put into its adapter is
 * tapped and confirmed, and the returned device is handed back to the list, which stores it in
 * preferences and shows it. setUp pins the install time to now and requires Wi-Fi to read as
 * disconnected, so no step can reach the network.
 */
package net.meldaro.android.vlchd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.meldaro.android.vlchd.gui.act.DeviceListActivity;
import net.meldaro.android.vlchd.gui.act.ScanActivity;
import net.meldaro.android.vlchd.gui.data.VlcDevice;
import net.meldaro.android.vlchd.gui.data.VlcDeviceList;
import net.meldaro.android.vlchd.util.GenericListAdapter;
import net.meldaro.android.vlchd.util.Preferences;
import net.meldaro.android.vlchd.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * Loopback URL used only as data: it is checked in the row, in the returned parcel and in the
     * stored list.
     */
    private static final String URL = "http://127.0.0.1:8080";

    @Before
    public void setUp() {
        TestApp.installedDaysAgo(0);
        // The scan screen's no-Wi-Fi toast relies on this being false; if it were true, a scan
        // could probe the network.
        assertFalse("a scan would probe the network", Util.isWifiConnected(TestApp.app()));
    }

    private static String text(View root, int id) {
        // Casts to TextView, so the id must name a TextView under root, or the cast or the getText
        // call throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** J2: the device list's scan without Wi-Fi toasts; a confirmed result returns to the list and is stored. */
    @Test
    public void scanWithoutWifiToastsAndConfirmedResultIsStored() {
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        shadowOf(devices).clickMenuItem(R.string.menu_scan);
        // The scan must be started for a result, because that same intent is used later with
        // receiveResult to deliver the device back.
        ShadowActivity.IntentForResult started = shadowOf(devices).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), started.intent.getComponent().getClassName());

        // Built from the very intent the list started, so any extras the list put on it reach
        // ScanActivity.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, started.intent).setup().get();
        // Runs main-looper work posted during setup, so the no-Wi-Fi toast exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(scan.getString(R.string.msg_scan_no_wifi), ShadowToast.getTextOfLatestToast());
        assertEquals(scan.getString(R.string.btn_scan_start), text(scan.getWindow().getDecorView(), R.id.btn_scan));
        EditText port = (EditText) scan.findViewById(R.id.editTextScanPort);
        // Masking with TYPE_MASK_CLASS compares only the input class, so number flags such as
        // signed or decimal would not fail this check.
        assertEquals(InputType.TYPE_CLASS_NUMBER, port.getInputType() & InputType.TYPE_MASK_CLASS);

        @SuppressWarnings("unchecked")
        GenericListAdapter<VlcDevice> results = (GenericListAdapter<VlcDevice>) scan.getListAdapter();
        // The row is put into the adapter directly, so row rendering and the confirm path are
        // tested without any scan having run.
        results.addItem(new VlcDevice("pc", URL, null));
        ListView resultList = scan.getListView();
        // A null convertView makes the adapter build a fresh row, which is then checked for name,
        // URL and a bitmap icon.
        View row = results.getView(0, null, resultList);
        assertEquals("pc", text(row, R.id.device_name));
        assertEquals(URL, text(row, R.id.device_url));
        assertTrue(((ImageView) row.findViewById(R.id.device_icon)).getDrawable() instanceof BitmapDrawable);

        // Tapping the row opens a confirm dialog; the result is only returned after its positive
        // button is pressed.
        shadowOf(resultList).performItemClick(0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the button run, including the finish that is checked next.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        Intent data = shadowOf(scan).getResultIntent();
        // The device travels as a parcelable extra under VlcDevice.PARCEL_NAME, and its name and
        // controller URL must survive that round trip.
        VlcDevice returned = data.getParcelableExtra(VlcDevice.PARCEL_NAME);
        assertEquals("pc", returned.getName());
        assertEquals(URL, returned.getControllerUrl());

        // Delivers the scan's result to the list as the system would; the list must then persist
        // it under key_device_list.
        shadowOf(devices).receiveResult(started.intent, Activity.RESULT_OK, data);
        VlcDeviceList stored = VlcDeviceList.create(Preferences.getString(devices, R.string.key_device_list));
        assertEquals(URL, stored.get(0).getControllerUrl());
        ListView listView = devices.getListView();
        // The list view fills after this call returns, so the row count is awaited before row 0 is
        // read.
        FakeVlc.await(() -> listView.getChildCount() == 1);
        assertEquals("pc", text(listView.getChildAt(0), R.id.device_name));
    }
}
