package cn.garmevio.pMix;

import android.util.Log;

public class PLog {
	public static void out(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void _assert(String msg) {
		Log.e("PLog", msg);
	}
}
