/*
 * Decides whether streaming and reverse streaming are unlocked, on trial or expired, and shows
 * that status in a feature panel. A feature counts as unlocked when a key package is found. If
 * this app was installed by the market installer, the key app must also come from that installer.
 * Otherwise any installed key app counts. When no key app counts, the result is the time left in a
 * seven-day trial that starts at this app's install time. The Long checks return null for
 * unlocked, a positive value for trial time left, and zero or less for expired. They are
 * recomputed on every call, while the boolean checks cache their first answer in static fields.
 */
package net.meldaro.android.vlchd.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

import net.meldaro.android.vlchd.R;
import net.meldaro.android.vlchd.app.VlcApp;

public class FeatureManager {

    /**
     * Either of these two packages unlocks streaming, but only the second unlocks reverse
     * streaming.
     */
    private static final String KEY_LICENSE_PACKAGE_NAME_1 = "net.meldaro.android.vlcremote";
    public static final String KEY_LICENSE_PACKAGE_NAME_2 = "net.meldaro.android.vlchd.pro";
    /**
     * Installer name that checkMarketInstall treats as the market; any other non-null installer
     * gives state -2.
     */
    private static final String MARKET_PACKAGE_NAME = "com.google.android.feedback";

    public static final long DAY_MILLIS = 86400000L;
    /**
     * 7 × 86,400,000 = 604,800,000 ms.
     */
    private static final long TRIAL_MILLIS = 7 * DAY_MILLIS;

    /**
     * Filled on the first call to the boolean check and never reset, so later installs or removals
     * of key apps are not seen until the process restarts.
     */
    private static Boolean streamingAllowed;
    private static Boolean reverseStreamingAllowed;

    /**
     * Fills the panel from the Long checks: null shows "yes", a positive value shows the remaining
     * trial time, and anything else shows "no". The activity layout must contain
     * R.id.feature_panel with all six child views, or a NullPointerException follows. Tapping the
     * panel opens an info dialog whose button leads to the market page of the second key package.
     */
    public static void setupFeaturePanel(final Activity activity) {
        final LayoutInflater inflater = LayoutInflater.from(activity);

        final ViewGroup featurePanel = (ViewGroup) activity
                .findViewById(R.id.feature_panel);

        final TextView tvStreaming = (TextView) featurePanel.findViewById(R.id.text_status_streaming);
        final TextView tvRevStreaming = (TextView) featurePanel.findViewById(R.id.text_status_reverse_streaming);
        final View iconStreamingYes = featurePanel.findViewById(R.id.icon_status_streaming_yes);
        final View iconStreamingNo = featurePanel.findViewById(R.id.icon_status_streaming_no);
        final View iconRevStreamingYes = featurePanel.findViewById(R.id.icon_status_reverse_streaming_yes);
        final View iconRevStreamingNo = featurePanel.findViewById(R.id.icon_status_reverse_streaming_no);

        // Null means a key app counts, so the feature is unlimited.
        final Long streamingMillis = isStreamingAllowedAsLong();
        if (streamingMillis == null) {
            featurePanel.setVisibility(View.VISIBLE);
            tvStreaming.setText(R.string.status_streaming_yes);
            iconStreamingYes.setVisibility(View.VISIBLE);
            iconStreamingNo.setVisibility(View.GONE);
        } else if (streamingMillis > 0) {
            featurePanel.setVisibility(View.VISIBLE);
            String text = String.format(
                    activity.getString(R.string.status_streaming_time),
                    formatMillis(streamingMillis));
            tvStreaming.setText(text);
            iconStreamingYes.setVisibility(View.VISIBLE);
            iconStreamingNo.setVisibility(View.GONE);
        } else if (streamingMillis <= 0) {
            featurePanel.setVisibility(View.VISIBLE);
            tvStreaming.setText(R.string.status_streaming_no);
            iconStreamingYes.setVisibility(View.GONE);
            iconStreamingNo.setVisibility(View.VISIBLE);
        }

        final Long revStreamingMillis = isReverseStreamingAllowedAsLong();
        if (revStreamingMillis == null) {
            featurePanel.setVisibility(View.VISIBLE);
            tvRevStreaming.setText(R.string.status_reverse_streaming_yes);
            iconRevStreamingYes.setVisibility(View.VISIBLE);
            iconRevStreamingNo.setVisibility(View.GONE);
        } else if (revStreamingMillis > 0) {
            featurePanel.setVisibility(View.VISIBLE);
            String text = String.format(
                    activity.getString(R.string.status_reverse_streaming_time),
                    formatMillis(revStreamingMillis));
            tvRevStreaming.setText(text);
            iconRevStreamingYes.setVisibility(View.VISIBLE);
            iconRevStreamingNo.setVisibility(View.GONE);
        } else if (revStreamingMillis <= 0) {
            featurePanel.setVisibility(View.VISIBLE);
            tvRevStreaming.setText(R.string.status_reverse_streaming_no);
            iconRevStreamingYes.setVisibility(View.GONE);
            iconRevStreamingNo.setVisibility(View.VISIBLE);
        }

        // The panel is hidden only when both features are unlimited; any trial or expired state
        // keeps it visible.
        if (streamingMillis == null && revStreamingMillis == null) {
            featurePanel.setVisibility(View.GONE);
        }

        featurePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup viewGroup = (ViewGroup) inflater
                    .inflate(R.layout.feature_info_dialog, null);

                viewGroup.findViewById(R.id.btn_vlc_hd_pro_market).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        visitMarket(activity, KEY_LICENSE_PACKAGE_NAME_2);
                    }
                });
                DialogManager.showInfoDialog(viewGroup);
            }
        });
    }

    public static void visitMarket(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Util.showDialog(context, context.getString(R.string.msg_market_activity_not_found));
            Util.w("Could not launch market");
        }
    }

    /**
     * Splits the millis into whole days, hours and minutes and drops the seconds. Example:
     * 90,061,000 ms = 86,400,000 + 3,600,000 + 60,000 + 1,000, giving "1d 1h 1m". Callers pass
     * only positive values.
     */
    private static String formatMillis(long millis) {
        long mp1 = millis / DAY_MILLIS;
        long rp1 = millis % DAY_MILLIS;
        long mp2 = rp1 / (60 * 60 * 1000);
        long rp2 = rp1 % (60 * 60 * 1000);
        long mp3 = rp2 / (60 * 1000);
        return String.format("%sd %sh %sm", mp1, mp2, mp3);
    }

    /**
     * True when unlocked or while trial time remains; cached after the first call.
     */
    public static boolean isStreamingAllowed() {
        if (streamingAllowed == null) {
            streamingAllowed = checkKeyAppsInstalled(KEY_LICENSE_PACKAGE_NAME_1, KEY_LICENSE_PACKAGE_NAME_2);
        }
        return streamingAllowed;
    }

    public static boolean isReverseStreamingAllowed() {
        if (reverseStreamingAllowed == null) {
            reverseStreamingAllowed = checkKeyAppsInstalled(KEY_LICENSE_PACKAGE_NAME_2);
        }
        return reverseStreamingAllowed;
    }

    public static Long isStreamingAllowedAsLong() {
        return checkKeyAppsInstalledAsLong(KEY_LICENSE_PACKAGE_NAME_1, KEY_LICENSE_PACKAGE_NAME_2);
    }

    public static Long isReverseStreamingAllowedAsLong() {
        return checkKeyAppsInstalledAsLong(KEY_LICENSE_PACKAGE_NAME_2);
    }

    private static String getAppPackageName(Context context) {
        return context.getApplicationInfo().packageName;
    }

    /**
     * Null (unlocked) or a positive remaining time becomes true; zero or negative becomes false.
     */
    private static boolean checkKeyAppsInstalled(String... keyAppPackageNames) {
        Context context = VlcApp.getAppContext();
        Long remaining = checkKeyAppsInstalledAsLong(context, keyAppPackageNames);
        return remaining == null || remaining > 0;
    }

    private static Long checkKeyAppsInstalledAsLong(String... keyAppPackageNames) {
        Context context = VlcApp.getAppContext();
        return checkKeyAppsInstalledAsLong(context, keyAppPackageNames);
    }

    /**
     * Returns null when a key app counts, otherwise this app's remaining trial millis. Example:
     * this app was sideloaded (state -1), so any installed key app gives null. With no key app and
     * an install three days old, the result is four days in millis.
     */
    public static Long checkKeyAppsInstalledAsLong(Context context, String... keyAppPackageNames) {
        Long result = null;

        String thisAppPackageName = getAppPackageName(context);
        int thisAppState = checkMarketInstall(context, thisAppPackageName);
        // States are 0, -1, -2 or -3, so only a market install (0) takes this branch.
        if (thisAppState >= 0) {
            boolean keyAppInstalled = false;

            // Stops at the first key app that the market installed; the order of the names does
            // not change the result.
            for (String keyAppPackageName : keyAppPackageNames) {
                int keyAppState = checkMarketInstall(context, keyAppPackageName);
                if (keyAppState >= 0) {
                    keyAppInstalled = true;
                    break;
                }
            }

            if (keyAppInstalled) {
                return result;
            } else {
                long remainingMillis = getThisAppRemainingTrialMillis(context);
                return remainingMillis;
            }
        } else {
            // getPackageInfo returns null for packages that are not installed, so the loop ends at
            // the first installed key app.
            PackageInfo keyAppInfo = null;
            for (String keyAppPackageName : keyAppPackageNames) {
                keyAppInfo = getPackageInfo(context, keyAppPackageName);
                if (keyAppInfo != null) {
                    break;
                }
            }
            if (keyAppInfo == null) {
                long remainingMillis = getThisAppRemainingTrialMillis(context);
                result = remainingMillis;
            }
            return result;
        }
    }

    public static long getThisAppRemainingTrialMillis(Context context) {
        String thisAppPackageName = getAppPackageName(context);
        // The trial is measured from this app's own install time.
        long remainingMillis = checkTrialDuration(getPackageInfo(context, thisAppPackageName), TRIAL_MILLIS);
        return remainingMillis;
    }

    /**
     * Returns null when the package is not installed, after printing the stack trace.
     */
    private static PackageInfo getPackageInfo(Context context, String appPackageName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(
                    appPackageName,
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return packageInfo;
    }

    /**
     * Returns 0 when the market installed the package, -1 when no installer is recorded, -2 for
     * any other installer, and -3 when getInstallerPackageName throws IllegalArgumentException.
     */
    private static int checkMarketInstall(Context context, String appPackageName) {
        PackageManager pm = context.getPackageManager();
        int state = -3;
        try {
            String installerPackageName = pm.getInstallerPackageName(appPackageName);
            state = installerPackageName == null ? -1
                    : MARKET_PACKAGE_NAME.equals(installerPackageName) ? 0 : -2;
        } catch (IllegalArgumentException e) {
            // Package not installed
        }
        return state;
    }

    /**
     * Remaining time is trialMillis minus the time elapsed since install, and it goes negative
     * once expired. Example: an install eight days ago gives 604,800,000 - 691,200,000 =
     * -86,400,000. pi must be non-null from GINGERBREAD on. Below that, the modification time of
     * the files directory is used as the install time.
     */
    private static long checkTrialDuration(PackageInfo pi, long trialMillis) {
        long installLong;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            installLong = pi.firstInstallTime;
        } else {
            Context context = VlcApp.getAppContext();
            installLong = context.getFilesDir().lastModified();
        }
        long nowLong = System.currentTimeMillis();
        Date installDate = new Date(installLong);
        Date now = new Date(nowLong);
        Log.v("PI", "Installed: " + installDate.toLocaleString());
        Log.v("PI", "Now: " + now.toLocaleString());

        long remaining;
        // The two inner branches only log; the returned value is computed the same way below them.
        if (nowLong > installLong) {
            long installDuration = nowLong - installLong;
            if (installDuration > trialMillis) {
                long timeOver = installDuration - trialMillis;
                Log.v("PI", "Usage expired for: " + timeOver);
            } else {
                long timeLeft = trialMillis - installDuration;
                Log.v("PI", "Usage left: " + timeLeft);
            }
            remaining = trialMillis - installDuration;
        } else {
            Log.v("PI", "Something is fishy");
            remaining = 0;
        }
        return remaining;
    }

    /**
     * Elapsed millis since install, taken from the same install-time source as checkTrialDuration
     * but without subtracting the trial length.
     */
    public static long getInstalledMillis() {
        Context context = VlcApp.getAppContext();
        String thisAppPackageName = getAppPackageName(context);
        PackageInfo pi = getPackageInfo(context, thisAppPackageName);
        long installLong;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            installLong = pi.firstInstallTime;
        } else {
            installLong = context.getFilesDir().lastModified();
        }
        long nowLong = System.currentTimeMillis();
        return nowLong - installLong;
    }

    /**
     * Checks only the second key package and is true when it counts as installed under
     * checkKeyAppsInstalledAsLong's rules.
     */
    public static boolean isUnlockerInstalled() {
        Context context = VlcApp.getAppContext();
        return checkKeyAppsInstalledAsLong(context, KEY_LICENSE_PACKAGE_NAME_2) == null;
    }

}
