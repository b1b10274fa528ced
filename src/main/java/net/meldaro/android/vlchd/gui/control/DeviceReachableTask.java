/*
 * Probes, off the UI thread, whether each device in a single device list answers on its controller
 * host and port. It then marks the matching row of the activity's list view with a busy or online
 * presence icon. The background pass publishes an (index, state) pair for each device it probes,
 * and the UI-thread progress callback maps that index to a visible row.
 */
package net.meldaro.android.vlchd.gui.control;

import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import net.meldaro.android.vlchd.R;
import net.meldaro.android.vlchd.gui.act.DeviceListActivity;
import net.meldaro.android.vlchd.gui.act.ScanActivity;
import net.meldaro.android.vlchd.gui.data.VlcDevice;
import net.meldaro.android.vlchd.gui.data.VlcDeviceList;
import net.meldaro.android.vlchd.httpinterface.control.HttpInterface;
import net.meldaro.android.vlchd.util.PortScanner;
import net.meldaro.android.vlchd.util.Util;

/**
 * Checks in the background whether the listed devices are reachable
 * and marks each entry accordingly.
 */
public class DeviceReachableTask extends AsyncTask<VlcDeviceList, Integer, Void> {

	/**
	 * Progress state codes sent as the second published value; any value other than STATE_FAIL
	 * shows the online icon.
	 */
	private static final int STATE_FAIL = 1;
	private static final int STATE_AVAILABLE = 2;
	
	private final DeviceListActivity act;
	private ScaleAnimation scaleAnimation;
	
	public DeviceReachableTask(DeviceListActivity act) {
		super();
		this.act = act;
		// Pulses from 1x to 1.4x around the centre for 200 ms, then plays back once (REVERSE with
		// one repeat), about 400 ms in all; the same instance is replayed on every marked icon.
		scaleAnimation = new ScaleAnimation(1, 1.4f, 1, 1.4f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(200);
		scaleAnimation.setRepeatMode(Animation.REVERSE);
		scaleAnimation.setRepeatCount(1);
		scaleAnimation.setZAdjustment(Animation.ZORDER_TOP);
	}
	
	@Override
	protected Void doInBackground(VlcDeviceList... params) {
		if (params.length == 1) {
			VlcDeviceList deviceList = params[0];
			

			int index = 0;
			if (deviceList != null) {
				for (VlcDevice device : deviceList) {
					if (device != null) {
						String curl = device.getControllerUrl();
						if (curl != null) {
							backgroundStep(curl, index);
						}
					}
					// Incremented for null devices and missing URLs too, so each published index
					// equals the entry's position in the list.
					index++;
				}
			}
		}
		return null;
	}
	
	private void backgroundStep(String curl, int index) {
		String[] hostParts = HttpInterface.parseHostUrlWithOrWithoutAuth(curl);
		int length = hostParts.length;
		
		try {
			// Only a URL that parses into exactly host and port is probed; a non-numeric port
			// throws and is dropped, so that row stays unmarked.
			if (length == 2) {
				String host = hostParts[0];
				int port = Integer.parseInt(hostParts[1]);
				
				boolean isPortOpen = PortScanner.test(host, port, ScanActivity.VLC_TEST_STR);
				if (!isPortOpen) {
					Util.v(String.format("%s:%s seems to be unreachable", host, port));
					publishProgress(index, STATE_FAIL);
				} else {
					publishProgress(index, STATE_AVAILABLE);
				}
			}
		} catch (NumberFormatException e) {
			// ignore
		} 
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		if ((values.length == 2)) {
			// Published indexes are list positions, while getChildAt counts visible rows: with
			// position 7 and first visible 5 the child is 2, and rows scrolled out of view are
			// skipped.
			int index = values[0] - act.getListView().getFirstVisiblePosition();
			int state = values[1];
			if ((index >= 0) && (index < act.getListView().getChildCount())) {
				View view = act.getListView().getChildAt(index);
				if (view != null) {
					ImageView iv = (ImageView) view.findViewById(R.id.device_available_status);
					if (iv != null) {
						if (state == STATE_FAIL) {
							iv.setImageResource(android.R.drawable.presence_busy);
							iv.setVisibility(View.VISIBLE);
							iv.startAnimation(scaleAnimation);
						} else {
							iv.setImageResource(android.R.drawable.presence_online);
							iv.setVisibility(View.VISIBLE);
							iv.startAnimation(scaleAnimation);
						}
					}
				}
			}	
		}
	}

}
