/*
 * Supplies drawable resource ids for styled buttons: two fixed plain styles, and two lookup tables
 * that map small integer keys to coloured normal and active variants. Callers use the same key in
 * both tables to get the matching pair.
 */
package net.meldaro.android.vlchd.gui.util;

import java.util.HashMap;
import java.util.Map;

import net.meldaro.android.vlchd.R;

public class ButtonStyleProvider {

	public static int standardLight() {
		return R.drawable.styled_button_view;
	}

	public static int standardDark() {
		return R.drawable.styled_button;
	}

	/**
	 * Keys 0 to 5 are filled in, and any other key returns null. Keys 2 and 4 both give the green
	 * drawable.
	 */
	public static final Map<Integer, Integer> viewToButton;
	static {
		// The anonymous HashMap subclass fills itself in its instance initializer. The
		// serialVersionUID is declared because HashMap is Serializable.
		viewToButton = new HashMap<Integer, Integer>() {
			private static final long serialVersionUID = 1L;

			{
				put(0, R.drawable.styled_button_view_blue);
				put(1, R.drawable.styled_button_view_red);
				put(2, R.drawable.styled_button_view_green);
				put(3, R.drawable.styled_button_view_orange);
				put(4, R.drawable.styled_button_view_green);
				put(5, R.drawable.styled_button_view_purple);
			}
		};
	}

	public static final Map<Integer, Integer> viewToButtonActive;
	static {
		// Uses the same keys as viewToButton, with the _active drawable variants.
		viewToButtonActive = new HashMap<Integer, Integer>() {
			private static final long serialVersionUID = 1L;

			{
				put(0, R.drawable.styled_button_view_blue_active);
				put(1, R.drawable.styled_button_view_red_active);
				put(2, R.drawable.styled_button_view_green_active);
				put(3, R.drawable.styled_button_view_orange_active);
				put(4, R.drawable.styled_button_view_green_active);
				put(5, R.drawable.styled_button_view_purple_active);
			}
		};
	}
}
