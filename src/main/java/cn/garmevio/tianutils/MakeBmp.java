package cn.garmevio.tianutils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class MakeBmp {
	/**
	 * A new w x h bitmap filled with src (type 2, stretched to fill), src turned by degree first.
	 */
	public static Bitmap CreateFixBitmap(Bitmap src, int w, int h, int type, int degree, Bitmap.Config config) {
		Bitmap out = Bitmap.createBitmap(w, h, config);
		boolean side = degree % 180 != 0;
		float sw = side ? src.getHeight() : src.getWidth();
		float sh = side ? src.getWidth() : src.getHeight();
		Matrix m = new Matrix();
		m.postRotate(degree, src.getWidth() / 2f, src.getHeight() / 2f);
		m.postTranslate((sw - src.getWidth()) / 2f, (sh - src.getHeight()) / 2f);
		m.postScale(w / sw, h / sh);
		new Canvas(out).drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}
}
