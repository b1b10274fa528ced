/*
 * Returns a tinted, brightened copy of a bitmap by drawing it through a colour-matrix filter. The
 * source bitmap is not drawn on.
 */
package net.meldaro.android.vlchd.gui.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapOperations {

	public static Bitmap colorize(Bitmap sourceBitmap, int red, int green, int blue) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Each of R, G and B is multiplied by 1.5, then its offset is added, and the result is
		// clamped to 0..255; alpha is passed through unchanged. Example: red 100 with red offset
		// 20 gives 100*1.5+20 = 170.
		float m[] = { 1.5f, 0, 0, 0, red, 0, 1.5f, 0, 0, green, 0, 0, 1.5f, 0, blue, 0, 0, 0, 1, 0 };

		paint.setColorFilter(new ColorMatrixColorFilter(m));
		Rect src = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
		Rect dst = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
		// The copy is mutable, so a Canvas can be wrapped around it and draw into it.
		Bitmap resultBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
		Canvas canvas = new Canvas(resultBitmap);
		canvas.drawBitmap(resultBitmap, src, dst, paint);
		return resultBitmap;
	}
}
