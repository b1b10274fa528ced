package net.meldaro.android.vlchd.gui.control;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.meldaro.android.support.Activity;

import net.meldaro.android.vlchd.R;
import net.meldaro.android.vlchd.util.DialogManager;

/**
 * Shows and controls the devices connection status.
 */
public class ConnectionStatus {

	
	private Activity act;
	private View connectionStatus;
	private LayoutInflater inflater;
	private ScaleAnimation scaleAnimation;
	private boolean animatedOnce;
	
	/**
	 * @param act
	 */
	public ConnectionStatus(Activity act) {
		this.act = act;
		inflater = LayoutInflater.from(act);
		// Scales from 1x to 2x around the view's centre for 500 ms. REVERSE with 5 repeats gives 6
		// runs that alternate growing and shrinking, about 3 s in all, ending back at normal size.
		scaleAnimation = new ScaleAnimation(1, 2, 1, 2, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(5);
        scaleAnimation.setZAdjustment(Animation.ZORDER_TOP);
	}
	
	/**
	 * Hides the disconnection status.
	 */
	public void hideDisconnectionStatus() {
		act.getSupportActionBar().setCustomView(null);
		// Clearing the flag lets the next disconnection animate again.
		animatedOnce = false;
	}

	/**
	 * Shows the current disconnection status
	 * (but does not animate it).
	 */
	public void showDisconnectionStatus() {
		if (connectionStatus == null) {
			// Inflated once and reused on every later show.
			connectionStatus = inflater.inflate(R.layout.connection_status, null);
		}
		act.getSupportActionBar().setCustomView(connectionStatus);
		act.getSupportActionBar().setDisplayShowCustomEnabled(true);
		connectionStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
	}
	
	
	/**
	 * Animates the current disconnection status, if any.
	 */
	public void animateDisconnectionStatus() {
		// Does nothing before the first show, and animates at most once until the status is
		// hidden.
		if ((connectionStatus != null) && (!animatedOnce)) {
			connectionStatus.startAnimation(scaleAnimation);
			animatedOnce = true;
		}
	}

	/**
	 * Shows a dialog to the user to give a descriptions of
	 * what "disconnection" actually means.
	 */
	protected void showDialog() {
		DialogManager.showTextDialog(act, R.string.msg_connection_lost);
	}
	
}
