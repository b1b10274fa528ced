/*
 * Keeps the saved devices as a JSON string in preferences. On each resume it reads that string
 * into a VlcDeviceList and hands the list to the adapter. The adapter holds that same list object,
 * so deleting a row or adding a scanned device changes devices in place, and storeDevices then
 * writes the JSON back and makes the adapter redraw. Opening the remote stores only the tapped
 * row's index in preferences.
 */
package net.meldaro.android.vlchd.gui.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.meldaro.android.support.ListActivity;

import java.util.LinkedList;

import net.meldaro.android.vlchd.R;
import net.meldaro.android.vlchd.gui.control.DeviceReachableTask;
import net.meldaro.android.vlchd.gui.control.MetaSettings;
import net.meldaro.android.vlchd.gui.data.VlcDevice;
import net.meldaro.android.vlchd.gui.data.VlcDeviceList;
import net.meldaro.android.vlchd.gui.util.BitmapOperations;
import net.meldaro.android.vlchd.gui.util.PopUpManager;
import net.meldaro.android.vlchd.util.DialogManager;
import net.meldaro.android.vlchd.util.FeatureManager;
import net.meldaro.android.vlchd.util.GenericListAdapter;
import net.meldaro.android.vlchd.util.Preferences;

/**
 * Lists the stored devices. A tap selects one and opens the remote, a long press deletes it, and
 * the scan adds the device it returns.
 */
public class DeviceListActivity extends ListActivity implements GenericListAdapter.ViewCreateListener {

    /**
     * Lets onActivityResult tell the scan's result apart from other results.
     */
    private static final int REQUEST_SCAN = 1;

    private GenericListAdapter<VlcDevice> listAdapter;
    private VlcDeviceList devices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        // Starts empty; onResume replaces this placeholder with the stored devices.
        listAdapter = new GenericListAdapter<VlcDevice>(this, new LinkedList<VlcDevice>());
        // The adapter draws every row through this activity's getView, so it must be registered
        // before the list can ask for rows.
        listAdapter.registerViewCreateListener(this);
        setListAdapter(listAdapter);

        PopUpManager<VlcDevice> popUpManager = new PopUpManager<VlcDevice>(this);
        popUpManager.setMenuSelector(new PopUpManager.MenuSelector<VlcDevice>() {
            @Override
            public PopUpManager.MenuX selectMenu(VlcDevice device) {
                // The menu has a single entry, which is why the click listener below deletes
                // without checking menuId.
                return new PopUpManager.MenuX(device.getName(), new int[] { R.string.menu_delete_device });
            }
        });
        popUpManager.setMenuItemClickListener(new PopUpManager.OnMenuItemClickListener<VlcDevice>() {
            @Override
            public boolean onMenuItemClick(int menuId, VlcDevice device, int position) {
                // The position indexes devices, the list the adapter shows, so it removes the row
                // that was pressed.
                devices.remove(position);
                storeDevices();
                return true;
            }
        });
        popUpManager.registerForPopUpListener(getListView());

        // A null savedInstanceState limits this to a fresh creation, so recreating the activity,
        // for example after rotation, does not count as another launch.
        if (savedInstanceState == null && getIntent().getBooleanExtra(MainActivity.EXTRA_LAUNCH, false)) {
            new MetaSettings(this).onAppLaunch();
        }
        FeatureManager.setupFeaturePanel(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no stored list, "[]" yields an empty device list.
        String json = Preferences.getString(this, R.string.key_device_list);
        devices = VlcDeviceList.create(json != null ? json : "[]");
        listAdapter.setList(devices);
        // Runs again on every resume against the list just loaded, so the marks match the rows now
        // shown.
        new DeviceReachableTask(this).execute(devices);
    }

    private void storeDevices() {
        // The list's toString is the JSON that onResume passes back to VlcDeviceList.create.
        Preferences.putString(this, R.string.key_device_list, devices.toString());
        listAdapter.setList(devices);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Only the index is kept; the intent carries no device.
        Preferences.putInteger(this, R.string.key_device_index, position);
        startActivity(new Intent(this, VlcRemoteActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or a result without data adds nothing.
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            VlcDevice device = data.getParcelableExtra(VlcDevice.PARCEL_NAME);
            if (device != null) {
                devices.add(device);
                storeDevices();
            }
        }
    }

    /**
     * Draws a row as ScanActivity draws its results; the reachable mark waits for
     * DeviceReachableTask.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = listAdapter.inflate(R.layout.device_list_entry, null);
        VlcDevice device = listAdapter.getItem(position);
        // The name's hash gives three byte-sized values from bits 16–23, 8–15 and 0–7, so a device
        // keeps the same icon colour on every draw; a hash of 0x00123456 gives 0x12, 0x34 and
        // 0x56.
        int hc = device.getName().hashCode();
        Bitmap clapperboard = ((BitmapDrawable) getResources().getDrawable(R.drawable.clapperboard)).getBitmap();
        ((ImageView) view.findViewById(R.id.device_icon)).setImageBitmap(
                BitmapOperations.colorize(clapperboard, (hc >> 16) & 0xff, (hc >> 8) & 0xff, hc & 0xff));
        ((TextView) view.findViewById(R.id.device_name)).setText(device.getName());
        ((TextView) view.findViewById(R.id.device_url)).setText(device.getControllerUrl());
        return view;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The string resource id doubles as the item id, which onOptionsItemSelected matches
        // against; scan always sits in the action bar, help comes after it.
        menu.add(Menu.NONE, R.string.menu_scan, Menu.NONE, R.string.menu_scan)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, R.string.menu_help, Menu.FIRST, R.string.menu_help);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.string.menu_scan:
                startActivityForResult(new Intent(this, ScanActivity.class), REQUEST_SCAN);
                return true;
            case R.string.menu_help:
                DialogManager.showTutorial(this);
                return true;
            default:
                return false;
        }
    }
}
