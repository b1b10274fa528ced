package net.meldaro.android.vlchd.util;

import android.view.View;

import net.meldaro.android.vlchd.gui.util.Animations;

/**
 * Swaps two views: the shown one is hidden and the hidden one shown, sliding them when animated.
 * The first view leaves to the left, the second comes in from the right, and back.
 */
public class ViewChangeAnimator {

    private final View first;
    private final View second;
    private final boolean animated;

    public ViewChangeAnimator(View first, View second, boolean animated) {
        this.first = first;
        this.second = second;
        this.animated = animated;
    }

    public void switchVisibility() {
        boolean firstShown = first.getVisibility() == View.VISIBLE;
        View shown = firstShown ? first : second;
        View hidden = firstShown ? second : first;
        if (animated) {
            shown.startAnimation(firstShown ? Animations.outLeft(0, 0) : Animations.outRight(0, 0));
            hidden.startAnimation(firstShown ? Animations.inRight(0, 0) : Animations.inLeft(0, 0));
        }
        shown.setVisibility(View.GONE);
        hidden.setVisibility(View.VISIBLE);
    }
}
