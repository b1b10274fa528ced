/*
 * Shows the current playlist item's cover art and tag text in the views under the remote
 * container. updateTitleView fetches the item from the controller, downloads its cover and then
 * calls updateTagInfos, which reads the item again and fills artist, title, filename, album and
 * date. Both methods look up views through the container-scoped findViewById, and the controller
 * they read from can be replaced through the setter.
 */
package net.meldaro.android.vlchd.gui.control;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import net.meldaro.android.vlchd.R;
import net.meldaro.android.vlchd.gui.act.VlcRemoteActivity;
import net.meldaro.android.vlchd.httpinterface.control.HttpInterface;
import net.meldaro.android.vlchd.httpinterface.control.VlcControllerL3;
import net.meldaro.android.vlchd.httpinterface.xmlentities.PlaylistItem;

public class VlcTitleViewUpdater {
	private VlcControllerL3 vlcc;
	private VlcRemoteActivity act;
	/**
	 * Item last read by updateTagInfos; the local variable in updateTitleView shadows it.
	 */
	private PlaylistItem plItem;
	/**
	 * Cover from the last download attempt, null after a failed one.
	 */
	private Bitmap cover;

	public VlcTitleViewUpdater(VlcControllerL3 vlcc, VlcRemoteActivity act) {
		this.setVlcControllerL3(vlcc);
		this.act = act;
	}

	/**
	 * Scoped to remote_container, so ids resolve only inside that layout.
	 */
	private View findViewById(int resId) {
		return act.findViewById(R.id.remote_container).findViewById(resId);
	}

	/**
	 * Update album cover and textview when song changes
	 */
	public void updateTitleView() {
		PlaylistItem plItem = vlcc.getCurrentPlaylistItem();
		if (plItem != null) {
			// A negative id returns here without changing the cover or the tags.
			int currentPlaylistItemID = Integer.parseInt(plItem.id);
			if (currentPlaylistItemID < 0)
				return;

			try {
				// On IOException or HttpException the default cover is shown, not the previous
				// song's.
				cover = vlcc.downloadCurrentTitleCover();
			} catch (IOException e) { cover = null; }
			catch (HttpInterface.HttpException e) { cover = null; }

			if (cover != null) {
				((ImageView) findViewById(R.id.cover_art)).setImageBitmap(cover);
			} else {
				setDefaultImage();
			}

			updateTagInfos();
		} else {
			setDefaultImage();
		}
	}

	private void setDefaultImage(){
		((ImageView) findViewById(R.id.cover_art))
			.setImageResource(R.drawable.no_cover);
	}

	public void updateTagInfos() {
		plItem = vlcc.getCurrentPlaylistItem();
		if (plItem != null) {
			// Each tag follows the same rule: a present value is shown light grey and selected,
			// which lets a marquee-ellipsized TextView scroll, while a null value clears the text.
			if (plItem.artist != null) {
				TextView tvArtist = (TextView) findViewById(R.id.tag_artist);
				if (tvArtist != null) {
					tvArtist.setTextColor(Color.LTGRAY);
					tvArtist.setText(plItem.artist);
					tvArtist.setSelected(true);
				}
			} else {
				TextView tvArtist = (TextView) findViewById(R.id.tag_artist);
				if (tvArtist != null) {
					tvArtist.setText("");
				}
			}

			if (plItem.title != null) {
				TextView tvTitle = (TextView) findViewById(R.id.tag_title);
				if (tvTitle != null) {
					tvTitle.setTextColor(Color.LTGRAY);
					tvTitle.setText(plItem.title);
					tvTitle.setSelected(true);
				}
			} else {
				TextView tvTitle = (TextView) findViewById(R.id.tag_title);
				if (tvTitle != null) {
					tvTitle.setText("");
				}
			}

			// Filename is the one tag where an empty value also counts as missing, and it then
			// shows the no_file_loaded string instead of being cleared.
			if (plItem.uri != null && !plItem.uri.equals("")) {
				TextView tvFilename = (TextView) findViewById(R.id.tag_filename);
				if (tvFilename != null) {
					tvFilename.setTextColor(Color.LTGRAY);
					// Percent escapes are decoded, so "My%20Song.mp3" shows as "My Song.mp3" and
					// "a+b.mp3" keeps its plus.
					tvFilename.setText(HttpInterface.decode(plItem.getFilename()));
					tvFilename.setSelected(true);
				}
			} else {
				TextView tvFilename = (TextView) findViewById(R.id.tag_filename);
				if (tvFilename != null) {
					tvFilename.setText(R.string.no_file_loaded);
					tvFilename.setSelected(true);
				}
			}

			if (plItem.album != null) {
				TextView tvAlbum = (TextView) findViewById(R.id.tag_album);
				if (tvAlbum != null) {
					tvAlbum.setTextColor(Color.LTGRAY);
					// Album and date are prefixed with their label string and a colon.
					tvAlbum.setText(act.getString(R.string.album) + ": " + plItem.album);
					tvAlbum.setSelected(true);
				}
			} else {
				TextView tvAlbum = (TextView) findViewById(R.id.tag_album);
				if (tvAlbum != null) {
					tvAlbum.setText("");
				}
			}

			if (plItem.date != null) {
				TextView tvDate = (TextView) findViewById(R.id.tag_date);
				if (tvDate != null) {
					tvDate.setTextColor(Color.LTGRAY);
					tvDate.setText(act.getString(R.string.date) + ": " + plItem.date);
					tvDate.setSelected(true);
				}
			} else {
				TextView tvDate = (TextView) findViewById(R.id.tag_date);
				if (tvDate != null) {
					tvDate.setText("");
				}
			}
		}
	}

	/**
	 * Called by the constructor; later calls switch which controller both update methods read
	 * from.
	 */
	public void setVlcControllerL3(VlcControllerL3 vlcc) {
		this.vlcc = vlcc;
	}

	public VlcControllerL3 getVlcControllerL3() {
		return vlcc;
	}
}
