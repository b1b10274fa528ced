package net.meldaro.android.vlchd.gui.control;

import android.content.Context;
import android.content.DialogInterface;

import net.meldaro.android.vlchd.R;
import net.meldaro.android.vlchd.util.DialogManager;
import net.meldaro.android.vlchd.util.FeatureManager;
import net.meldaro.android.vlchd.util.Preferences;

/**
 * Holds and deals with meta settings, such as: Has the user seen the rating dialog, how often has the user launched
 * the app...
 *
 */
public class MetaSettings {

    /**
     * Two days in milliseconds: 24 * 60 * 60 * 1000 * 2 = 172,800,000. The product is computed in
     * int before widening to long, so only multipliers up to 24 days fit below Integer.MAX_VALUE.
     */
    private static final long RATING_MILLIS_THRESHOLD = 24 * 60 * 60 * 1000 * 2;
    private static final int RATING_LAUNCH_THRESHOLD = 10;
    /**
     * Four days in milliseconds, 345,600,000. This is still within int range for the same reason
     * as above.
     */
    private static final long PRO_MILLIS_THRESHOLD = 24 * 60 * 60 * 1000 * 4;
    private static final int PRO_LAUNCH_THRESHOLD = 20;

    /* Possible user actions to meta dialogs */
    private static String RATING_YES = "rating_yes";
    private static String RATING_NO = "rating_no";
    private static String PRO_YES = "pro_yes";
    private static String PRO_NO = "pro_no";

    private Context context;

    public MetaSettings(Context context) {
        this.context = context;
    }

    /**
     * Is called when the app is started. Counts up meta stats and may issue dialogs to inform the user or request
     * a rating.
     */
    public void onAppLaunch() {
        // This is the count from before this launch, so the first launch sees 0 and the rating
        // threshold of 10 is first met on the eleventh launch.
        int launches = incrementLaunchCount();

        boolean didShowDialog;

        // Show the rating dialog only if the app has been installed for a while or has been used frequently
        if (launches >= RATING_LAUNCH_THRESHOLD || FeatureManager.getInstalledMillis() >= RATING_MILLIS_THRESHOLD) {
            // Either condition is enough for the rating dialog, while the pro dialog below needs
            // both.
            didShowDialog = showRatingDialog();
        } else {
            didShowDialog = false;
        }


        // Show the 'go pro' dialog only if :
        // - the other dialog has not been shown
        // - unlocker not installed
        // - the app has been installed for a while and has been used frequently
        if (!didShowDialog && !FeatureManager.isUnlockerInstalled()) {
            if (launches >= PRO_LAUNCH_THRESHOLD && FeatureManager.getInstalledMillis() >= PRO_MILLIS_THRESHOLD) {
                showProDialog();
            }
        }
    }

    public int getLaunchCount() {
        return Preferences.getInteger(context, R.string.key_meta_launch_count);
    }

    public void setLaunchCount(int launches) {
        Preferences.putInteger(context, R.string.key_meta_launch_count, launches);
    }

    /**
     * Returns the value read before storing the incremented one.
     */
    public int incrementLaunchCount() {
        int launches = getLaunchCount();
        setLaunchCount(launches + 1);
        return launches;
    }

    /**
     * Shows dialog offering to rate the app in the market, until the user confirms or declines.
     * @return Whether the dialog has been shown or not.
     */
    public boolean showRatingDialog() {
        // Any stored answer, yes or no, suppresses the dialog for good. Until then it is offered
        // on every qualifying launch.
        String data = Preferences.getString(context, R.string.key_meta_rating);

        boolean didShowDialog;

        // Only continue if data is empty
        if (isEmpty(data)) {
            String title = context.getString(R.string.msg_request_rate_title);
            String text = context.getString(R.string.msg_request_rate_text);

            // Save the result either to "yes" or "no"
            DialogInterface.OnClickListener withReturn = metaAction(context, R.string.key_meta_rating, RATING_YES,
                    context.getPackageName());
            DialogInterface.OnClickListener withoutReturn = metaAction(context, R.string.key_meta_rating, RATING_NO,
                    null);

            DialogManager.showRemindingDialog(context, title, text, withReturn, withoutReturn);

            didShowDialog = true;
        } else {
            didShowDialog = false;
        }
        return didShowDialog;
    }

    /**
     * Shows dialog offering to "go pro". Goes as far as redirecting to the appropriate market.
     * @return Whether the dialog has been shown or not.
     */
    public boolean showProDialog() {
        String data = Preferences.getString(context, R.string.key_meta_pro);

        boolean didShowDialog;

        // Only continue if data is empty
        if (isEmpty(data)) {
            String title = context.getString(R.string.msg_request_pro_title);
            String text = context.getString(R.string.msg_request_pro_text);

            // Confirming opens the market page of the pro package rather than this app's.
            DialogInterface.OnClickListener withReturn = metaAction(context, R.string.key_meta_pro, PRO_YES,
                    "net.meldaro.android.vlchd.pro");
            DialogInterface.OnClickListener withoutReturn = metaAction(context, R.string.key_meta_pro, PRO_NO, null);

            DialogManager.showRemindingDialog(context, title, text, withReturn, withoutReturn);

            didShowDialog = true;
        } else {
            didShowDialog = false;
        }
        return didShowDialog;
    }

    /**
     * Saves user action and optionally opens the application's market page.
     * @param key Key of the resource string with which the action result should be associated.
     * @param value User action that should be saved, e.g. "yes" or "no".
     * @param packageName The market package name. If this is not null, the market will be opened.
     * @return A listener that can be attached to a dialog.
     */
    private static DialogInterface.OnClickListener metaAction(final Context context, final int key,
            final String value, final String packageName) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The answer is stored before the market is visited, so the dialog is not offered
                // again whatever visiting the market does.
                Preferences.putString(context, key, value);
                if (packageName != null) {
                    FeatureManager.visitMarket(context, packageName);
                }
            }
        };
    }

    /**
     * Null and "" both mean the user has not answered yet.
     */
    private static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

}
