/*
 * Lets the user find VLC HTTP interfaces on the local Wi-Fi network and pick one to return to the
 * calling activity. A PortScanner runs on a background thread started by performScan, and its
 * callback reports hits and progress. Because that callback runs off the UI thread, every view
 * change is posted to postHandler. Scanning starts in onResume and stops in onPause, and the
 * button toggles it. The volatile portScanner field is replaced on each start so an older scan
 * thread can tell it has been superseded. The screen lock is taken in startScan and released in
 * stopScan.
 */
package net.meldaro.android.vlchd.gui.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.meldaro.android.support.ListActivity;

import java.util.LinkedList;

import net.meldaro.android.vlchd.R;
import net.meldaro.android.vlchd.gui.data.VlcDevice;
import net.meldaro.android.vlchd.gui.util.BitmapOperations;
import net.meldaro.android.vlchd.util.DialogManager;
import net.meldaro.android.vlchd.util.GenericListAdapter;
import net.meldaro.android.vlchd.util.LockManager;
import net.meldaro.android.vlchd.util.PortScanner;
import net.meldaro.android.vlchd.util.Util;

public class ScanActivity extends ListActivity implements GenericListAdapter.ViewCreateListener {
    /**
     * The match text that performScan hands to every scan.
     */
    public static final String VLC_TEST_STR = "VideoLAN";
    
    private static final int DEFAULT_PORT = 8080;
    
    /**
     * Built while the activity is constructed on the UI thread, so runnables posted here touch
     * views on that thread even when posted from the scanner thread.
     */
    private Handler postHandler = new Handler();
    private GenericListAdapter<VlcDevice> listAdapter;
    
    /**
     * True from a started scan until stopScan, and read by the button to choose between starting
     * and stopping; both the UI thread and the scanner thread write it.
     */
    private boolean running;

    /** The port to scan. */
    private int port = DEFAULT_PORT;
    
    /** The port scanner, a new one for each scan. */
    private volatile PortScanner portScanner;

    /** Callback for the port scanner. */
    private PortScanner.Callback scanCallback = new PortScanner.Callback() {
        
        // Called by the scanner for each host that answered; addResult moves the work onto the UI
        // thread.
        @Override
        public void add(String item, String name) {
            addResult(item, name);
        }
        
        // Runs on the scanner thread, so the views are looked up here and only the updates are
        // posted.
        @Override
        public void update(int current, int last, String host) {
            final int fCurrent = current;
            final int fLast = last;
            final String fHost = host;
            final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBarScan);
            final TextView textViewProgress = (TextView) findViewById(R.id.textViewProgress);
            final TextView textViewHost = (TextView) findViewById(R.id.textViewCurrent);
            
            postHandler.post(new Runnable() {
                public void run() {
                    // The bar's maximum is two below last, while the text shows the raw pair; for
                    // current 10 and last 254 the text reads 10/254 and the bar maximum is 252.
                    progressBar.setMax(fLast - 2);
                    progressBar.setProgress(fCurrent);
                    textViewProgress.setText(String.format("%s/%s", fCurrent, fLast));
                    textViewHost.setText(fHost);
                }
            });
        }
    };
    
    /*
     * Methods (non-Javadoc).
     */
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_network);
        listAdapter = new GenericListAdapter<VlcDevice>(this,
                new LinkedList<VlcDevice>());
        listAdapter.registerViewCreateListener(this);
        setListAdapter(listAdapter);
        setupViews();
        // Gives stopScan a scanner to deactivate even if no scan ever starts, for example when
        // there is no Wi-Fi or onPause runs first.
        portScanner = new PortScanner(DEFAULT_PORT);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupViews() {
        Button button = (Button) findViewById(R.id.btn_scan);
        button.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                // The same button starts or stops, depending on running.
                if (running) {
                    stopScan();
                } else {
                    startScan();
                }
            }
        });
        EditText editText = (EditText) findViewById(R.id.editTextScanPort);
        editText.addTextChangedListener(new TextWatcher() {
            
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
         
            public void afterTextChanged(Editable s) {
                try {
                    // An empty or non-numeric entry throws and is ignored, so port keeps its last
                    // valid value; a new value only takes effect on the next startScan.
                    port = Integer.parseInt(s.toString());
                } catch (Exception e) {}
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Scanning restarts each time the activity returns to the foreground, matched by stopScan
        // in onPause.
        startScan();
    }
    
    @Override
    protected void onPause() {
        stopScan();
        super.onPause();
    }
    
    @Override
    protected void onListItemClick(ListView l, View v,
            int position, long id) {
        // Asks for confirmation before a scanned device is handed back.
        AlertDialog.Builder builder = new AlertDialog.Builder(ScanActivity.this);
        builder.setTitle(android.R.string.dialog_alert_title);
        builder.setMessage(R.string.msg_confirm_add_scan_result);
        // The position is captured when the item is clicked and read later by the dialog listener.
        final int fPosition = position;
        builder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        returnResult(fPosition);
                    }
                });
        // A null listener means "no" only closes the dialog.
        builder.setNegativeButton(android.R.string.no, null);
        builder.show();
    }

    private void returnResult(int position) {
        // Resolves the clicked row to its device and returns its name and controller URL.
        VlcDevice device = listAdapter.getItem(position);
        String name = device.getName();
        String curl = device.getControllerUrl();
        returnResult(name, curl);
    }

    /**
     * Start the port scan.
     */
    private void startScan() {
        // Posted before the Wi-Fi check, so in the no-Wi-Fi branch the unlock posted by stopScan
        // runs after this lock; the handler keeps posting order.
        lock();
        if (Util.isWifiConnected(this)) {
            running = true;
            // Each call starts a new scanner thread through performScan, with a scanner of its own,
            // so a scan still finishing after a pause stops on its own flag.
            portScanner = new PortScanner(port);
            performScan();
            postHandler.post(new Runnable() {
                public void run() {
                    ((Button) findViewById(R.id.btn_scan)).setText(R.string.btn_scan_stop);
                }
            });
        } else {
            // Resets the button and releases the lock taken above.
            stopScan();
            Util.showToast(this, R.string.msg_scan_no_wifi);
        }
    }

    /**
     * Stop the port scan.
     */
    private void stopScan() {
        // Deactivates the scanner held in the field at this moment, which after startScan is the
        // one the latest thread runs.
        portScanner.setActive(false);
        running = false;
        // stopScan can be called from the scanner thread, so the button text is posted.
        postHandler.post(new Runnable() {
            public void run() {
                ((Button) findViewById(R.id.btn_scan)).setText(R.string.btn_scan_start);
            }
        });
        unlock();
    }

    /**
     * LockManager is always called on the UI thread, in the same order as the lock and unlock
     * calls.
     */
    private void lock() {
        postHandler.post(new Runnable() {
            public void run() {
                LockManager.lockScreen(ScanActivity.this);
            }
        });
    }

    private void unlock() {
        postHandler.post(new Runnable() {
            public void run() {
                LockManager.unlockScreen(ScanActivity.this);
            }
        });
    }

    /**
     * Add a scan result.
     * @param item the host
     * @param name the device name
     */
    private void addResult(String item, String name) {
        // The host and name are copied to finals for the posted runnable.
        final String fItem = item;
        final String fName = name;
        final TextView textView = (TextView) findViewById(R.id.textViewNoScanResults);
        postHandler.post(new Runnable() {
            public void run() {
                textView.setVisibility(View.GONE);
                getListView().setVisibility(View.VISIBLE);
                String controllerUrl = String.format(
                        "http://%s:%s", fItem, portScanner.getPort());
                VlcDevice vlcd = new VlcDevice(fName, controllerUrl, null);
                // The first result hides the "no results" text and shows the list.
                listAdapter.addItem(vlcd);
            }
        });
    }

    protected void performScan() {
        // Runs the blocking scan off the UI thread. When scan returns, stopScan resets the button
        // and releases the lock, unless a newer scan has taken over.
        final PortScanner scanner = portScanner;
        new Thread(new Runnable() {
            public void run() {
                scanner.scan(scanCallback, VLC_TEST_STR);
                if (scanner == portScanner) {
                    stopScan();
                }
            }
        }).start();   
    }

    /**
     * Puts a VlcDevice with an empty third argument into the launching intent, marks the result OK
     * and closes the activity.
     */
    protected void returnResult(String name, String curl) {
        VlcDevice parcel = new VlcDevice(name, curl, "");
        Intent intent = getIntent();
        intent.putExtra(VlcDevice.PARCEL_NAME, parcel);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Called by the adapter for each row; it inflates a new view on every call and does not reuse
     * convertView.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = listAdapter.inflate(R.layout.device_list_entry,
                null);
        // If the layout root is not a LinearLayout, the view is returned unfilled.
        if (view instanceof LinearLayout) {
            LinearLayout entryLinearLayout = (LinearLayout) view;
            ImageView deviceIcon = (ImageView) entryLinearLayout.findViewById(R.id.device_icon);
            TextView deviceNameTv = (TextView) entryLinearLayout.findViewById(R.id.device_name);
            TextView deviceUrlTv = (TextView) entryLinearLayout.findViewById(R.id.device_url);
            ImageView statusIcon = (ImageView) entryLinearLayout.findViewById(R.id.device_available_status);

            VlcDevice device = listAdapter.getItem(position);
            
            // The icon tint comes from the name's hash: the low byte is blue, the next is green
            // and the third is red, and the top byte is dropped. A hash of 0x00123456 gives red
            // 18, green 52 and blue 86, so the same name always gets the same color.
            int hc = device.getName().hashCode();
            int blue = hc & 0xff;
            int green = (hc >> 8) & 0xff;
            int red = (hc >> 16) & 0xff;
            
            Drawable clapperboardDrawable = getResources().getDrawable(R.drawable.clapperboard);
            Bitmap clapperboardBitmap = ((BitmapDrawable)clapperboardDrawable).getBitmap();
            Bitmap coloredClapperboardBitmap =
                BitmapOperations.colorize(clapperboardBitmap, red, green, blue);
            deviceIcon.setImageBitmap(coloredClapperboardBitmap);
            deviceNameTv.setText(device.getName());
            deviceUrlTv.setText(device.getControllerUrl());
            // Every scanned entry shows the online status icon.
            statusIcon.setImageResource(android.R.drawable.presence_online);
            statusIcon.setVisibility(View.VISIBLE);
        }
        return view;
    }


    /*******
     * Menu 
     *******/
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The string resource id doubles as the item id, which onOptionsItemSelected matches.
        menu.add(Menu.NONE, R.string.menu_help, Menu.FIRST, R.string.menu_help)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            // ActionBar: Home
            case android.R.id.home:
                // CLEAR_TOP returns to an existing DeviceListActivity in the task and closes the
                // activities above it.
                Intent homeIntent = new Intent(this, DeviceListActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                break;
            case R.string.menu_help:
                DialogManager.showTutorial(this);
                break;
            default:
                // Unknown items are reported as not handled.
                consumed = false;
                break;
        }
        return consumed;
    }
}
