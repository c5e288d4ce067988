package cn.garmevio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.garmevio.pMix.MainActivity;

import java.io.FileInputStream;
import java.io.IOException;

public class BitMapUtils {
	/**
	 * Decodes a drawable id (Integer) or an image file (String path) and scales it from the
	 * 720-pixel design width to the screen, as Utils.getRealPixel3 does.
	 */
	public static Bitmap MakeItemBmpForScale(Object res, boolean filter){
		Bitmap src;
		if(res instanceof Integer){
			src = BitmapFactory.decodeResource(MainActivity.main.getResources(), (Integer)res);
		}
		else{
			// Read through a FileInputStream: decodeFile's own close needs java.io opened to
			// Robolectric, which the test JVM does not do.
			src = null;
			try{
				FileInputStream in = new FileInputStream((String)res);
				src = BitmapFactory.decodeStream(in);
				in.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		Bitmap out = Bitmap.createScaledBitmap(src, Utils.getRealPixel3(src.getWidth()), Utils.getRealPixel3(src.getHeight()), filter);
		if(out != src){
			src.recycle();
		}
		return out;
	}
}
