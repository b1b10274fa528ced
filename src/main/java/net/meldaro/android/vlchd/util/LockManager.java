/*
 * Holds a wifi lock, a partial wake lock and a screen-dim wake lock, together with helpers for the
 * keep-screen-on window flag and an ongoing notification. The locks are created once in the
 * constructor and driven through paired lock and unlock methods. Each unlock checks isHeld first,
 * so calling it when nothing is held does nothing. Notifications are posted with FLAG_NO_CLEAR,
 * and tapping one opens the app's launch activity.
 */
package net.meldaro.android.vlchd.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.WindowManager;

import net.meldaro.android.vlchd.R;

public class LockManager {
    /**
     * Id for the anonymous notification, based on the Class object's hash, so it stays fixed for
     * the life of the process.
     */
    private static final int NOTIFICATION_ID = LockManager.class.hashCode();
    private static final String WAKE_LOCK_TAG = Util.TAG;
    private static final String WIFI_LOCK_TAG = Util.TAG;
    protected final Context context;
    private PowerManager.WakeLock screenDimWakeLock;
    private PowerManager.WakeLock partialWakeLock;
    private WifiManager.WifiLock wifiLock;
    private NotificationManager notificationManager;

    public LockManager(Context context) {
        this.context = context;

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // WIFI_MODE_FULL_HIGH_PERF exists only from HONEYCOMB_MR1, so older devices get
        // WIFI_MODE_FULL.
        this.wifiLock = wifiManager.createWifiLock(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1 ?
                WifiManager.WIFI_MODE_FULL : WifiManager.WIFI_MODE_FULL_HIGH_PERF, WIFI_LOCK_TAG);

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        partialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
        screenDimWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, WAKE_LOCK_TAG);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /* Wifi lock */

    public void lockWifi() {
        // Wifi and wake locks are reference counted by default. Two acquires therefore need two
        // releases, and each unlock call releases one count.
        wifiLock.acquire();
    }

    public void unlockWifi() {
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /* Partial lock */

    public void lockPartial() {
        partialWakeLock.acquire();
    }

    public void unlockPartial() {
        if (partialWakeLock.isHeld()) {
            partialWakeLock.release();
        }
    }

    /* Screen lock (based on the keep-screen-on window flag) */

    public static void lockScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void unlockScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /* ScreenDim lock (based on ScreenDimWakeLock) */

    public void unlockScreen() {
        if (screenDimWakeLock.isHeld()) {
            screenDimWakeLock.release();
        }
    }

    public void lockScreenDim() {
        screenDimWakeLock.acquire();
    }

    public void unlockScreenDim() {
        if (screenDimWakeLock.isHeld()) {
            screenDimWakeLock.release();
        }
    }

    /* Notification methods */

    public void postNotification(int resId) {
        postNotification(resId, context.getString(resId));
    }

    public void cancelNotification(int resId) {
        notificationManager.cancel(resId);
    }

    public void postAnonymousNotification(String contentText) {
        postNotification(NOTIFICATION_ID, contentText);
    }

    /**
     * FLAG_NO_CLEAR keeps the notification from being removed by clear-all. Posting again with the
     * same id replaces the earlier one.
     */
    private void postNotification(int id, String contentText) {
        String tickerText = contentText;
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, tickerText, when);
        notification.flags = Notification.FLAG_NO_CLEAR;

        CharSequence title = context.getText(R.string.app_name);
        Intent intent = thisAppIntent(context);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        notification.setLatestEventInfo(context, title, contentText, contentIntent);

        notificationManager.notify(id, notification);
    }

    public void cancelAnonymousNotification() {
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Expects the package to have a launch activity, because getLaunchIntentForPackage returns
     * null otherwise. CLEAR_TOP brings an existing instance forward and closes the activities
     * above it.
     */
    public static Intent thisAppIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
