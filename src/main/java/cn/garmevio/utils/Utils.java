package cn.garmevio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.garmevio.pMix.MainActivity;

public class Utils {
	/**
	 * Lengths are designed for a 720-pixel-wide screen.
	 */
	public static int getRealPixel3(int size) {
		return (int) (size * MainActivity.main.getResources().getDisplayMetrics().widthPixels / 720f);
	}

	public static Bitmap decodeAlphaBitmap(String path, int sampleSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sampleSize;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * versionName up to its first character that is not a digit or a dot, e.g. "1.0.0_r2" gives "1.0.0".
	 */
	public static String getAppVersionNoSuffix(Context context) {
		try {
			String ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return ver.replaceAll("[^0-9.].*$", "");
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}
}
