/*
 * Shows a toast with a short description when the user long-presses a known player button. Two
 * index-aligned arrays pair each button view id with its description string. The constructor
 * searches the activity's current layout for each id and attaches this listener to every button it
 * finds. For this reason, init must be called after the activity's layout is set.
 */
package net.meldaro.android.vlchd.gui.util;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import net.meldaro.android.vlchd.R;
import net.meldaro.android.vlchd.util.Util;

public class VlcToasty implements View.OnLongClickListener {

	/**
	 * viewIds[i] is described by stringIds[i], so an entry added to one array must be added at the
	 * same index in the other.
	 */
	private static int[] viewIds = { R.id.btn_bw2, R.id.btn_bw1, R.id.btn_pp, R.id.btn_fw1, R.id.btn_fw2, R.id.btn_pl_clear, R.id.btn_pl_loop,
	        R.id.btn_pl_shuffle, R.id.btn_fl_root, R.id.btn_fl_back, R.id.btn_st_local, R.id.btn_st_remote, R.id.btn_ct_go_imdb, R.id.btn_ct_go_tv_com,
	        R.id.btn_ct_go_anidb, R.id.btn_ext_up, R.id.btn_ext_right, R.id.btn_ext_down, R.id.btn_ext_left, R.id.btn_ext_enter, R.id.btn_ext_disc_menu,
	        R.id.btn_ext_fullscreen, R.id.btn_ext_mute, R.id.btn_ext_snapshot, R.id.btn_ext_audio_track, R.id.btn_ext_subtitle_track, R.id.btn_ext_sub_down,
	        R.id.btn_ext_sub_up, R.id.cmc_btn_toggle_fullscreen, R.id.cmc_btn_play_pause };

	private static int[] stringIds = { R.string.btn_bw2, R.string.btn_bw1, R.string.btn_pp, R.string.btn_fw1, R.string.btn_fw2, R.string.btn_pl_clear,
	        R.string.btn_pl_loop, R.string.btn_pl_shuffle, R.string.btn_fl_root, R.string.btn_fl_back, R.string.btn_st_local, R.string.btn_st_remote,
	        R.string.btn_ct_go_imdb, R.string.btn_ct_go_tv_com, R.string.btn_ct_go_anidb, R.string.btn_ext_up, R.string.btn_ext_right, R.string.btn_ext_down,
	        R.string.btn_ext_left, R.string.btn_ext_enter, R.string.btn_ext_disc_menu, R.string.btn_ext_fullscreen, R.string.btn_ext_mute,
	        R.string.btn_ext_snapshot, R.string.btn_ext_audio_track, R.string.btn_ext_subtitle_track, R.string.btn_ext_sub_down, R.string.btn_ext_sub_up,
	        R.string.cmc_btn_toggle_fullscreen, R.string.cmc_btn_play_pause };

	/**
	 * Maps the view id of each button found to its description string id.
	 */
	private Map<Integer, Integer> map;

	private Activity act;

	/**
	 * The constructor is private, so instances are created only through init, which registers the
	 * buttons at once.
	 */
	private VlcToasty(Activity act) {
		this.act = act;
		map = new HashMap<Integer, Integer>();
		registerButtons();
	}

	public static VlcToasty init(Activity act) {
		return new VlcToasty(act);
	}

	private void registerButtons() {
		for (int i = 0; i < viewIds.length; i++) {
			int buttonId = viewIds[i];
			View b = act.findViewById(buttonId);
			// Ids missing from the current layout are skipped, so the same lists can serve screens
			// that contain only some of these buttons.
			if (b == null) continue;
			b.setOnLongClickListener(this);
			map.put(buttonId, stringIds[i]);
		}
	}

	@Override
	public boolean onLongClick(View view) {
		// This listener is set only on views whose ids were put in the map, so the lookup finds an
		// entry; the Integer is unboxed to the string resource id.
		int resId = map.get(view.getId());
		Util.showToast(act, resId);
		// Returning true consumes the long press, so no further long-click handling follows.
		return true;
	}
}
