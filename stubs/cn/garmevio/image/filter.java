/*
 * Stand-in for the app's native image-filter library, which can't be had here. Each method that
 * BitMapMix calls does simple real pixel work on the mutable ARGB_8888 bitmap it gets and returns
 * it: every look is its own colour matrix (saturation, contrast, channel gains; grey for the
 * black-and-white ones), masks are laid over the photo by their alpha, and doubleExpose uses the
 * usual per-channel blend formulas. These are not the real library's looks.
 */
package cn.garmevio.image;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

public class filter {
	public static Bitmap xProIIFilter(Bitmap b) { return look(b, 1.2f, 1.25f, 1.05f, 1f, 0.9f); }
	public static Bitmap studio(Bitmap b) { return look(b, 0.8f, 0.9f, 1.05f, 1.05f, 1.1f); }
	public static Bitmap amaro(Bitmap b) { return look(b, 1f, 1.1f, 0.9f, 1.1f, 0.95f); }
	public static Bitmap walden(Bitmap b) { return look(b, 1.3f, 1.3f, 1f, 1.05f, 1.1f); }
	public static Bitmap nash(Bitmap b) { return look(b, 0.9f, 1.05f, 1.1f, 1f, 0.8f); }
	public static Bitmap LomoFi(Bitmap b) { return look(b, 1.4f, 1.35f, 1f, 1f, 1f); }
	public static Bitmap foodColor(Bitmap b) { return look(b, 1.5f, 1.1f, 1.05f, 1f, 0.95f); }
	public static Bitmap cate(Bitmap b) { return look(b, 1.3f, 1.15f, 1.1f, 1.05f, 0.9f); }
	public static Bitmap moreBeauteLittle(Bitmap b) { return look(b, 0.9f, 0.9f, 1.15f, 1.1f, 1.1f); }
	public static Bitmap vale(Bitmap b) { return look(b, 1.1f, 1f, 0.95f, 1.05f, 1.15f); }
	public static Bitmap lightengreen(Bitmap b) { return look(b, 1.1f, 1.05f, 0.9f, 1.15f, 0.9f); }
	public static Bitmap moreBeauteWB(Bitmap b) { return look(b, 0f, 1.1f, 1.1f, 1.1f, 1.1f); }
	public static Bitmap magickPurple(Bitmap b) { return look(b, 1.1f, 1.1f, 1.1f, 0.85f, 1.2f); }
	public static Bitmap country(Bitmap b) { return look(b, 0.9f, 1.2f, 1.1f, 1f, 0.75f); }
	public static Bitmap wbFilm(Bitmap b) { return look(b, 0f, 1.4f, 1f, 1f, 1f); }
	public static Bitmap HDRDarkenBlue(Bitmap b) { return look(b, 1.1f, 1.3f, 0.85f, 0.95f, 1.1f); }
	public static Bitmap portraitHDR(Bitmap b) { return look(b, 1.1f, 1.2f, 1.02f, 1f, 1f); }
	public static Bitmap toaster(Bitmap b) { return look(b, 0.8f, 1.1f, 1.15f, 1f, 0.8f); }
	public static Bitmap polaroid_g(Bitmap b) { return look(b, 0.9f, 1f, 0.95f, 1.1f, 1f); }
	public static Bitmap polaroid_y(Bitmap b) { return look(b, 0.9f, 1f, 1.1f, 1.05f, 0.85f); }
	public static Bitmap HDRRed(Bitmap b) { return look(b, 1.2f, 1.3f, 1.15f, 0.95f, 0.95f); }
	public static Bitmap Brannan(Bitmap b) { return look(b, 0.7f, 1.1f, 0.9f, 1f, 1.1f); }
	public static Bitmap Scratches(Bitmap b) { return look(b, 1.3f, 1f, 1.1f, 1.1f, 1.1f); }
	public static Bitmap gradientBlue(Bitmap b) { return look(b, 1f, 0.95f, 0.9f, 1.05f, 1.2f); }
	public static Bitmap xiyang(Bitmap b) { return look(b, 1.2f, 1.1f, 1.2f, 0.95f, 0.75f); }
	public static Bitmap lightengreen2(Bitmap b) { return look(b, 0.8f, 0.85f, 0.95f, 1.1f, 0.95f); }
	public static Bitmap simpleElegant3(Bitmap b) { return look(b, 0.6f, 0.95f, 1f, 1f, 1f); }
	public static Bitmap dePurple(Bitmap b) { return look(b, 0.9f, 1f, 1f, 1f, 0.9f); }

	public static Bitmap lomo2(Bitmap b, Bitmap m) { return masks(look(b, 0.9f, 1.1f, 1.05f, 1f, 0.95f), 0.4f, m); }
	public static Bitmap Vivo(Bitmap b, Bitmap m) { return masks(look(b, 1.4f, 1.2f, 1f, 1f, 1f), 0.3f, m); }
	public static Bitmap darkGreen(Bitmap b, Bitmap m) { return masks(look(b, 1f, 1.1f, 0.85f, 1.05f, 1f), 0.3f, m); }
	public static Bitmap trudirect(Bitmap b, Bitmap m1, Bitmap m2) { return masks(look(b, 0.8f, 1f, 1.1f, 1f, 0.85f), 0.3f, m1, m2); }
	public static Bitmap f1977(Bitmap b, Bitmap m) { return masks(look(b, 0.6f, 0.9f, 1.1f, 1f, 0.8f), 0.35f, m); }
	public static Bitmap cerbbeanNoon(Bitmap b, Bitmap m) { return masks(look(b, 0.5f, 1f, 1.1f, 1f, 0.8f), 0.4f, m); }
	public static Bitmap colorFeverGray(Bitmap b, Bitmap m) { return masks(look(b, 0f, 1.2f, 1f, 1f, 1f), 0.3f, m); }
	public static Bitmap colorFeverGreen(Bitmap b, Bitmap m) { return masks(look(b, 0.8f, 1.1f, 0.95f, 1.1f, 0.9f), 0.3f, m); }
	public static Bitmap colorFeverRed2(Bitmap b, Bitmap m) { return masks(look(b, 1.1f, 1.1f, 1.1f, 0.95f, 0.9f), 0.3f, m); }
	public static Bitmap split(Bitmap b, Bitmap m1, Bitmap m2) { return masks(look(b, 0f, 1.1f, 1f, 1f, 1f), 0.35f, m1, m2); }
	public static Bitmap pureWhite(Bitmap b, Bitmap m) { return masks(look(b, 0.8f, 0.9f, 1.1f, 1.1f, 1.1f), 0.3f, m); }
	public static Bitmap simpleElegant(Bitmap b, Bitmap m1, Bitmap m2) { return masks(look(b, 0.7f, 0.9f, 1f, 1f, 1f), 0.3f, m1, m2); }
	public static Bitmap pinkWorld(Bitmap b, Bitmap m1, Bitmap m2) { return masks(look(b, 1f, 1f, 1.1f, 0.95f, 1.05f), 0.3f, m1, m2); }
	public static Bitmap pro(Bitmap b, Bitmap m) { return masks(look(b, 0.6f, 1.4f, 1f, 1f, 1f), 0.4f, m); }

	/**
	 * n is the strength: 50 is the plain 3x3 sharpen kernel.
	 */
	public static Bitmap sharpen(Bitmap bmp, int n) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] px = pixels(bmp), out = new int[px.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * w + x, c = px[i] & 0xff000000;
				for (int s = 0; s <= 16; s += 8) {
					c |= clamp((px[i] >> s & 0xff) + n / 50f * edge(px, w, h, x, y, s)) << s;
				}
				out[i] = c;
			}
		}
		return put(bmp, out);
	}

	/**
	 * Grey, then dark pencil lines where the grey changes, on white.
	 */
	public static Bitmap sketch(Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] px = pixels(look(bmp, 0f, 1f, 1f, 1f, 1f)), out = new int[px.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int g = 255 - clamp(2 * Math.abs(edge(px, w, h, x, y, 0)));
				out[y * w + x] = px[y * w + x] & 0xff000000 | g << 16 | g << 8 | g;
			}
		}
		return put(bmp, out);
	}

	/**
	 * Blends mask over dest with operator op at opacity 0 to 255; a non-zero inver turns the mask
	 * upside down. An unknown op leaves dest as it was.
	 */
	public static Bitmap doubleExpose(Bitmap dest, Bitmap mask, int inver, int op, int opacity) {
		if (Float.isNaN(blend(op, 0, 0))) {
			return dest;
		}
		int w = dest.getWidth(), h = dest.getHeight();
		int[] px = pixels(dest), mk = pixels(fit(mask, dest));
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * w + x, m = mk[(inver != 0 ? h - 1 - y : y) * w + x], top = 0;
				for (int s = 0; s <= 16; s += 8) {
					top |= clamp(255 * blend(op, (px[i] >> s & 0xff) / 255f, (m >> s & 0xff) / 255f)) << s;
				}
				px[i] = lay(px[i], top, opacity / 255f * (m >>> 24) / 255f);
			}
		}
		return put(dest, px);
	}

	/**
	 * Lays sky, multiplied by color (0xRRGGBB), over dest at opacity 0 to 255.
	 */
	public static Bitmap MagicSky(Bitmap dest, Bitmap sky, int color, int opacity) {
		int[] px = pixels(dest), sk = pixels(fit(sky, dest));
		for (int i = 0; i < px.length; i++) {
			int top = 0;
			for (int s = 0; s <= 16; s += 8) {
				top |= (sk[i] >> s & 0xff) * (color >> s & 0xff) / 255 << s;
			}
			px[i] = lay(px[i], top, opacity / 255f * (sk[i] >>> 24) / 255f);
		}
		return put(dest, px);
	}

	private static float blend(int op, float a, float b) {
		switch (op) {
			case 8: return b == 0 ? 0 : 1 - (1 - a) / b;
			case 9: return b == 1 ? 1 : a / (1 - b);
			case 20: return Math.min(a, b);
			case 26: return Math.abs(a - b);
			case 29: return a + b - 2 * a * b;
			case 30: return b < 0.5f ? 2 * a * b : 1 - 2 * (1 - a) * (1 - b);
			case 33: return Math.max(a, b);
			case 34: return a + 2 * b - 1;
			case 38: return a * b;
			case 41: return a < 0.5f ? 2 * a * b : 1 - 2 * (1 - a) * (1 - b);
			case 45: return 1 - (1 - a) * (1 - b);
			case 46: return (1 - 2 * b) * a * a + 2 * b * a;
			case 59: return b < 0.5f ? blend(8, a, 2 * b) : blend(9, a, 2 * b - 1);
			case 60: return b < 0.5f ? Math.min(a, 2 * b) : Math.max(a, 2 * b - 1);
			case 61: return a + b;
			case 62: return a + b - 1;
			default: return Float.NaN;
		}
	}

	// saturation, contrast, then red, green and blue gains
	private static Bitmap look(Bitmap bmp, float sat, float con, float r, float g, float b) {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(sat);
		float off = 128 * (1 - con);
		cm.postConcat(new ColorMatrix(new float[]{con, 0, 0, 0, off, 0, con, 0, 0, off, 0, 0, con, 0, off, 0, 0, 0, 1, 0}));
		ColorMatrix gain = new ColorMatrix();
		gain.setScale(r, g, b, 1);
		cm.postConcat(gain);
		float[] m = cm.getArray();
		int[] px = pixels(bmp);
		for (int i = 0; i < px.length; i++) {
			int c = px[i], cr = c >> 16 & 0xff, cg = c >> 8 & 0xff, cb = c & 0xff;
			px[i] = c & 0xff000000 | clamp(m[0] * cr + m[1] * cg + m[2] * cb + m[4]) << 16
					| clamp(m[5] * cr + m[6] * cg + m[7] * cb + m[9]) << 8 | clamp(m[10] * cr + m[11] * cg + m[12] * cb + m[14]);
		}
		return put(bmp, px);
	}

	// lays each mask over bmp by its alpha times strength
	private static Bitmap masks(Bitmap bmp, float strength, Bitmap... ms) {
		int[] px = pixels(bmp);
		for (Bitmap m : ms) {
			int[] mk = pixels(fit(m, bmp));
			for (int i = 0; i < px.length; i++) {
				px[i] = lay(px[i], mk[i], strength * (mk[i] >>> 24) / 255f);
			}
		}
		return put(bmp, px);
	}

	// 4 * centre - its four neighbours, in the channel at shift s
	private static int edge(int[] px, int w, int h, int x, int y, int s) {
		return 4 * (px[y * w + x] >> s & 0xff) - (px[y * w + Math.max(x - 1, 0)] >> s & 0xff) - (px[y * w + Math.min(x + 1, w - 1)] >> s & 0xff)
				- (px[Math.max(y - 1, 0) * w + x] >> s & 0xff) - (px[Math.min(y + 1, h - 1) * w + x] >> s & 0xff);
	}

	// base's colour moved towards top's by a (0 to 1); base keeps its alpha
	private static int lay(int base, int top, float a) {
		int out = base & 0xff000000;
		for (int s = 0; s <= 16; s += 8) {
			out |= clamp((base >> s & 0xff) * (1 - a) + (top >> s & 0xff) * a) << s;
		}
		return out;
	}

	private static Bitmap fit(Bitmap src, Bitmap to) {
		if (src.getWidth() == to.getWidth() && src.getHeight() == to.getHeight()) {
			return src;
		}
		return Bitmap.createScaledBitmap(src, to.getWidth(), to.getHeight(), true);
	}

	private static int[] pixels(Bitmap bmp) {
		int[] px = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		return px;
	}

	private static Bitmap put(Bitmap bmp, int[] px) {
		bmp.setPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		return bmp;
	}

	private static int clamp(float v) {
		return v < 0 ? 0 : v > 255 ? 255 : Math.round(v);
	}
}
