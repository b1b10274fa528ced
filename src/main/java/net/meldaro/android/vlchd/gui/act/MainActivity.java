package net.meldaro.android.vlchd.gui.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the device list and finishes. Started again with an exit request, it only
 * finishes, which closes the app.
 */
public class MainActivity extends Activity {

    private static final String EXTRA_EXIT = "exit";
    /** Tells the device list that the app has just been launched. */
    static final String EXTRA_LAUNCH = "launch";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getIntent().getBooleanExtra(EXTRA_EXIT, false)) {
            Intent intent = new Intent(this, DeviceListActivity.class);
            intent.putExtra(EXTRA_LAUNCH, true);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Closes every screen of the app: this activity is restarted in a cleared task and finishes.
     */
    public static void exit(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(EXTRA_EXIT, true);
        activity.startActivity(intent);
    }
}
