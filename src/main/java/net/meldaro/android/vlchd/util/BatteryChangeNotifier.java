/*
 * Listens for the battery-changed broadcast between register() and unregister(), turns the level
 * and scale extras into a percentage, and passes it to the one listener set. The isRegistered flag
 * mirrors those two calls so callers can check before unregistering.
 */
package net.meldaro.android.vlchd.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Reports the battery charge in percent while registered. The battery broadcast is sticky, so the
 * current level arrives right after register().
 */
public class BatteryChangeNotifier extends BroadcastReceiver {

    /**
     * One filter shared by all instances; it only matches the battery-changed action.
     */
    private static final IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

    public interface BatteryCallback {
        public void onBatteryChange(int level);
    }

    private final Context context;
    private BatteryCallback batteryChangeListener;

    private boolean isRegistered;

    public BatteryChangeNotifier(Context context) {
        this.context = context;
        this.isRegistered = false;
    }

    public void register() {
        this.context.registerReceiver(this, filter);
        this.isRegistered = true;
    }

    /**
     * Must follow register(), like TimeChangeNotifier.unregister().
     */
    public void unregister() {
        // The receiver must be registered when this is called.
        this.context.unregisterReceiver(this);
        this.isRegistered = false;
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public void setBatteryChangeListener(BatteryCallback callback) {
        this.batteryChangeListener = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing level reads as 0 and a missing scale as 100, so a broadcast without extras
        // reports 0 percent.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // A scale of 0 or less is ignored rather than divided by; level 45 with scale 50 reports
        // 45 * 100 / 50 = 90.
        if (batteryChangeListener != null && scale > 0) {
            batteryChangeListener.onBatteryChange(level * 100 / scale);
        }
    }
}
