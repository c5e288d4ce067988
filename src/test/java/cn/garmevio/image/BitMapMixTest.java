package cn.garmevio.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import cn.garmevio.bean.Param;
import cn.garmevio.pMix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitMapMixTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static Bitmap photo(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				b.setPixel(x, y, Color.rgb(x * 255 / w, y * 255 / h, 128));
			}
		}
		return b;
	}

	private static Param param(String effect, String blend, int a) {
		Param p = new Param();
		p.setEffect(effect);
		p.setBlend(blend);
		p.setA(a);
		return p;
	}

	@Test
	public void effectsChangeThePhotoAndComeBackAsRgb565() {
		Bitmap grey = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		grey.eraseColor(Color.rgb(120, 120, 120));
		Bitmap plain = BitMapMix.AddEffectImgColor(grey, context, param("胶片", null, 0));
		assertEquals(Bitmap.Config.RGB_565, plain.getConfig());
		assertEquals(64, plain.getWidth());
		assertEquals(48, plain.getHeight());
		assertNotEquals(grey.copy(Bitmap.Config.RGB_565, false).getPixel(32, 24), plain.getPixel(32, 24));
		assertEquals(plain.getPixel(0, 0), plain.getPixel(32, 24));
		// the lomo mask is an ellipse: it darkens the middle, not the corner
		Bitmap masked = BitMapMix.AddEffectImgColor(grey, context, param("文艺", null, 0));
		assertEquals(Bitmap.Config.RGB_565, masked.getConfig());
		assertTrue(Color.red(masked.getPixel(32, 24)) < Color.red(masked.getPixel(0, 0)));

		Bitmap photo = photo(64, 48);
		assertTrue(photo.copy(Bitmap.Config.RGB_565, false).sameAs(BitMapMix.AddEffectImgColor(photo, context, param("无此特效", null, 0))));
	}

	@Test
	public void moreAlphaLaysInMoreSky() {
		Bitmap dest = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		dest.eraseColor(Color.BLACK);
		Bitmap sky = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		sky.eraseColor(Color.WHITE);
		int low = BitMapMix.MagicSkyMix(dest, sky, "FF8000", param(null, null, 20)).getPixel(5, 5);
		int high = BitMapMix.MagicSkyMix(dest, sky, "FF8000", param(null, null, 80)).getPixel(5, 5);
		assertTrue(Color.red(low) > 0 && Color.red(high) > Color.red(low));
		assertEquals(0, Color.blue(high));
		low = BitMapMix.MagicSkyMix(dest, sky, "FFFFFF", 20).getPixel(5, 5);
		high = BitMapMix.MagicSkyMix(dest, sky, "FFFFFF", 80).getPixel(5, 5);
		assertTrue(Color.blue(low) > 0 && Color.blue(high) > Color.blue(low));
	}

	@Test
	public void blendNamesPickTheirOperator() throws Exception {
		Bitmap dest = photo(32, 32);
		Bitmap mask = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		mask.eraseColor(Color.rgb(200, 60, 30));
		Bitmap multiply = BitMapMix.DoubleExposeMix(dest, mask, param(null, "正片叠底", 100));
		Bitmap screen = BitMapMix.DoubleExposeMix(dest, mask, param(null, "滤色", 100), 100);
		assertFalse(multiply.sameAs(screen));
		assertFalse(multiply.sameAs(dest));
		assertTrue(dest.sameAs(BitMapMix.DoubleExposeMix(dest, mask, param(null, "无此混合", 100))));

		Method blend2Int = BitMapMix.class.getDeclaredMethod("blend2Int", String.class);
		blend2Int.setAccessible(true);
		String[] names = {"颜色加深", "颜色减淡", "变暗", "差值", "排除", "强光", "变亮", "线性光", "正片叠底", "叠加", "滤色", "柔光", "亮光", "线性减淡", "线性加深", "点光"};
		for (String name : names) {
			assertEquals(name, BitMapMix.int2Blend((Integer) blend2Int.invoke(null, name)));
			assertFalse(name, dest.sameAs(BitMapMix.DoubleExposeMix(dest, mask, param(null, name, 100))));
		}
		assertEquals("变亮", BitMapMix.int2Blend((Integer) blend2Int.invoke(null, "线性变亮")));
	}

	@Test
	public void decodeResSamplesDownToTheAskedSize() throws Exception {
		File file = File.createTempFile("large", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo(800, 600).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Bitmap fromFile = BitMapMix.DecodeRes(context, file.getPath(), 200, 150);
		assertEquals(200, fromFile.getWidth());
		assertEquals(150, fromFile.getHeight());
		Bitmap fromRes = BitMapMix.DecodeRes(context, R.drawable.lomo_mask, 64, 64);
		assertEquals(64, fromRes.getWidth());
		assertEquals(64, fromRes.getHeight());
	}
}
