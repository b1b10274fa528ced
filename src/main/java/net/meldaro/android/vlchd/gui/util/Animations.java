/*
 * Builds Android view animations that slide a view horizontally by one full parent width or fade
 * it in or out. Each factory returns a new Animation lasting 500 ms. The slide factories form
 * matching pairs, such as inRight with outLeft, so one view can leave while another enters.
 */
package net.meldaro.android.vlchd.gui.util;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class Animations {

	public static Animation inRight(int fromX, int toX) {
		// X goes from +1.0 parent width, fully past the right edge, to 0, the laid-out position;
		// both Y values are 0, so there is no vertical movement.
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
		        Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		// The accelerating interpolator starts slowly and speeds up, so the view moves fastest as
		// it reaches its end position.
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	public static Animation outLeft(int fromX, int toX) {
		// X goes from 0 to -1.0 parent width, ending fully past the left edge.
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
		        Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	public static Animation inLeft(int fromX, int toX) {
		Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
		        Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	public static Animation outRight(int fromX, int toX) {
		Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
		        Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	public static Animation alphaIn(float alpha) {
		// Fades from fully transparent up to the given alpha; for example, 0.5 ends half visible.
		AlphaAnimation alphaIn = new AlphaAnimation(0f, alpha);
		alphaIn.setDuration(500);
		return alphaIn;
	}

	public static Animation alphaOut(float alpha) {
		AlphaAnimation alphaOut = new AlphaAnimation(alpha, 0f);
		alphaOut.setDuration(500);
		return alphaOut;
	}
}
