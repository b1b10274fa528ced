/*
 * Broadcast receiver that forwards ACTION_TIME_TICK broadcasts to one listener with the current
 * wall-clock time. register and unregister attach it to the constructor's context and record the
 * state in isRegistered. updateTime can also be called directly to push the time at once.
 */
package net.meldaro.android.vlchd.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class TimeChangeNotifier extends BroadcastReceiver {

    /**
     * Shared by all instances and built once in the static initializer.
     */
    private static IntentFilter filter;

    public interface TimeChangeCallback {
        public void onTimeChange(long time);
    }

    private final Context context;
    private TimeChangeCallback timeChangeListener;

    private boolean isRegistered;

    static {
        // TIME_TICK is sent once a minute and only to receivers registered in code, hence
        // registerReceiver.
        filter = new IntentFilter(Intent.ACTION_TIME_TICK);
    }

    public TimeChangeNotifier(Context context) {
        this.context = context;
        this.isRegistered = false;
    }

    public void register() {
        this.context.registerReceiver(this, filter);
        this.isRegistered = true;
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when not registered, so callers can check
     * isRegistered first.
     */
    public void unregister() {
        this.context.unregisterReceiver(this);
        this.isRegistered = false;
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public void setTimeChangeListener(TimeChangeCallback callback) {
        this.timeChangeListener = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        updateTime();
    }

    /**
     * Uses System.currentTimeMillis rather than data from the intent; with no listener set, the
     * tick is ignored.
     */
    public void updateTime() {
        final long currentTime = System.currentTimeMillis();
        if (timeChangeListener != null) {
            timeChangeListener.onTimeChange(currentTime);
        }
    }


}
