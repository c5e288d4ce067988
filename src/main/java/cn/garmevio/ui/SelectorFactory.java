package cn.garmevio.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

public class SelectorFactory {
	/**
	 * The bitmap as is, and dimmed to grey while pressed.
	 */
	public static StateListDrawable createSelector(Bitmap bmp){
		StateListDrawable sd = new StateListDrawable();
		BitmapDrawable pressed = new BitmapDrawable(bmp);
		pressed.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		sd.addState(new int[]{android.R.attr.state_pressed}, pressed);
		sd.addState(new int[]{}, new BitmapDrawable(bmp));
		return sd;
	}
}
