/*
 * Collects small shared helpers: logging under one tag, short toasts, opening a URL whose
 * placeholders are filled with encoded arguments, a Wi-Fi check, human-readable byte sizes and
 * date formatting for VLC. The methods are static and keep no state apart from the tag and the
 * unit names.
 */
package net.meldaro.android.vlchd.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.meldaro.android.vlchd.httpinterface.control.HttpInterface;

/**
 * Logging, toasts and small helpers shared by the whole app.
 */
public class Util {

    /**
     * The log tag used by v, w and e.
     */
    public static final String TAG = "VlcHD";

    /**
     * Unit names indexed by powers of 1024, from bytes up to terabytes.
     */
    private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB" };

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(Throwable e) {
        Log.e(TAG, e.toString(), e);
    }

    public static void t(Context context, String msg) {
        showToast(context, msg);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showFormattedToast(Context context, int resId, Object... args) {
        showToast(context, context.getString(resId, args));
    }

    public static void showDialog(Context context, String text) {
        DialogManager.showInfoTextDialog(context, text);
    }

    /**
     * Each argument is URL-encoded into the next %s of the URL. A null URL or argument opens
     * nothing.
     */
    public static void viewURL(Context context, String url, Object... args) {
        if (url == null) {
            return;
        }
        // Each argument is encoded before it is formatted into the URL.
        Object[] encoded = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            // Stops before formatting or starting anything.
            if (args[i] == null) {
                return;
            }
            encoded[i] = HttpInterface.encode(args[i].toString());
        }
        // String.format fills the placeholders in order, so the number of arguments must match the
        // number of %s in the URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(url, encoded)));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A device with no app to open the URL only logs a warning.
            w("No activity to view " + url);
        }
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // No Wi-Fi network info at all counts as not connected.
        return wifi != null && wifi.isConnected();
    }

    /**
     * 1536 gives "1.5 KB", 0 gives "0 B".
     */
    public static String readableFileSize(Long size) {
        if (size == null || size <= 0) {
            return "0 B";
        }
        // The power of 1024 comes from the ratio of the logarithms: 5,000,000 gives about 2.22, so
        // group 2, and 5,000,000 / 1024² is about 4.77, shown as "4.8 MB".
        int group = (int) (Math.log10(size) / Math.log10(1024));
        // Sizes of 1024⁵ bytes and above stay in TB, so the number can grow past 1,024.
        group = Math.min(group, SIZE_UNITS.length - 1);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + SIZE_UNITS[group];
    }

    /**
     * @param local true for the device's time zone (local files), false for UTC (times VLC
     *            reports)
     */
    public static String convertUtcMillisecondsToVlcDatetimeString(long millis, boolean local) {
        // The pattern has minute precision and no seconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(local ? TimeZone.getDefault() : TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
