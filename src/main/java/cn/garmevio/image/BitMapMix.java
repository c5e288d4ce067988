/*
 * Applies colour effects and two-image blends to Android bitmaps, and decodes mask images scaled
 * to a target size. Each public mix method first copies its inputs into mutable ARGB_8888 bitmaps,
 * so the caller's bitmaps are not handed to the filter class. It turns a 0–100 percentage into a
 * 0–255 opacity and maps a display name to the integer code the filter calls expect.
 * AddEffectImgColor chooses one of 44 effect branches by name. Masks for those branches come from
 * DecodeColorRes at the photo's own size and are recycled as soon as the filter call returns.
 */
package cn.garmevio.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.garmevio.bean.Param;
import cn.garmevio.pMix.PLog;
import cn.garmevio.pMix.R;
import cn.garmevio.tianutils.MakeBmp;
import cn.garmevio.utils.MyBitmapFactoryV2;
import cn.garmevio.utils.Utils;

public class BitMapMix {
	private static final String TAG = "BitMapMix";
	
	/**
	 * Strength passed to filter.sharpen after the three colour-fever effects (cases 26–28); the
	 * sketch effect (case 24) passes 50 instead.
	 */
	private static final int SHARPEN_VALUE = 14;
	
	/**
	 * 描述:A和B的魔法天空融合
	 * @return bitmap
	 */
	public static Bitmap MagicSkyMix(Bitmap destA, Bitmap skyB, String colorStr, Param param) {
		// colorStr is read as base-16 without a prefix, e.g. "FF8800" gives 0xFF8800; a string
		// that is not hex throws NumberFormatException.
		int color = Integer.parseInt(colorStr, 16);
		// Maps a percentage to a byte, e.g. getA() of 50 gives 50 / 100f * 255 = 127.5, truncated
		// to 127; nothing clamps values outside 0–100.
		int opacity = (int) (param.getA() / 100f * 0xff);
		Bitmap dest = destA.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap sky = skyB.copy(Bitmap.Config.ARGB_8888, true);
		return filter.MagicSky(dest, sky, color, opacity);
	}
	
	public static Bitmap MagicSkyMix(Bitmap destA, Bitmap skyB, String colorStr, int alpha) {
		int color = Integer.parseInt(colorStr, 16);
		int opacity = (int) (alpha / 100f * 0xff);
		// Unlike the Param overload, an opacity of 0 or below is raised to 1, so an alpha of 0
		// still reaches MagicSky as 1.
		if(opacity <= 0){
			opacity = 1;
		}
		Bitmap dest = destA.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap sky = skyB.copy(Bitmap.Config.ARGB_8888, true);
		return filter.MagicSky(dest, sky, color, opacity);
	}
	
	public static Bitmap DoubleExposeMix(Bitmap destA, Bitmap maskB, Param param) {
		// inver is passed through unchanged; the only check on its value is whatever doubleExpose
		// applies.
		int inver = param.getInver();// 颠倒
		// An unknown blend name makes blend2Int return -1 after logging, and that -1 is still
		// passed to doubleExpose.
		int compoperator = blend2Int(param.getBlend());// 混合
		int opacity = (int) (param.getA() / 100f * 0xff);// 不透明度
		PLog.out(TAG, "opacity:" + opacity);
		Bitmap dest = destA.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap mask = maskB.copy(Bitmap.Config.ARGB_8888, true);
		return filter.doubleExpose(dest, mask, inver, compoperator, opacity);
	}
	
	public static Bitmap DoubleExposeMix(Bitmap destA, Bitmap maskB, Param param, int alpha) {
		int inver = param.getInver();// 颠倒
		int compoperator = blend2Int(param.getBlend());// 混合
		// Same percentage-to-byte mapping as above, but taken from the explicit alpha argument
		// rather than param.getA().
		int opacity = (int) (alpha / 100f * 0xff);// 不透明度
		PLog.out(TAG, "opacity:" + opacity);
		Bitmap dest = destA.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap mask = maskB.copy(Bitmap.Config.ARGB_8888, true);
		return filter.doubleExpose(dest, mask, inver, compoperator, opacity);
	}
	
	public static Bitmap AddEffectImgColor(Bitmap bmps, Context context, Param param) {
		// Working copy that every filter branch receives, so bmps itself is not passed to the
		// filter calls.
		Bitmap bmp = bmps.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap out = bmp;
		String effect = param.getEffect();
		// With no Context the masks cannot be decoded, so the switch is skipped and out stays as
		// the unfiltered copy.
		if (context != null && bmp != null) {
			Bitmap temp;
			// effect2Int returns -1 for an unknown name, which matches no case, so out stays as
			// the copy.
			switch (effect2Int(effect)) {
				case 0:
					out = bmp;
					break;
				case 1:
					out = filter.xProIIFilter(bmp);
					break;
				case 2:
					out = filter.studio(bmp);
					break;
				case 3:
					out = filter.amaro(bmp);
					break;
				case 4:
					out = filter.walden(bmp);
					break;
				case 5:
					// Each mask is decoded at the photo's width and height so the filter gets two
					// bitmaps of equal size; it is recycled right after the call to free its
					// pixels early.
					temp = DecodeColorRes(context, R.drawable.lomo_mask, bmp.getWidth(), bmp.getHeight());
					out = filter.lomo2(bmp, temp);
					temp.recycle();
					break;
				case 6:
					temp = DecodeColorRes(context, R.drawable.vivomask, bmp.getWidth(), bmp.getHeight());
					out = filter.Vivo(bmp, temp);
					temp.recycle();
					break;
				case 7:
					out = filter.nash(bmp);
					break;
				case 8:
					temp = DecodeColorRes(context, R.drawable.darkg_mask, bmp.getWidth(), bmp.getHeight());
					out = filter.darkGreen(bmp, temp);// 青绿
					temp.recycle();
					break;
				case 9:
					out = filter.LomoFi(bmp);
					break;
				case 10:
					out = filter.foodColor(bmp);
					break;
				case 11:
					out = filter.cate(bmp);
					break;
				case 12:
					out = filter.moreBeauteLittle(bmp);
					break;
				case 13:
					out = filter.vale(bmp);// 夏日风
					break;
				case 14:
					out = filter.lightengreen(bmp);// 绿野
					break;
				case 15:
					Bitmap k1 = DecodeColorRes(context, R.drawable.tru_mask1, bmp.getWidth(), bmp.getHeight());
					Bitmap k2 = DecodeColorRes(context, R.drawable.tru_mask2, bmp.getWidth(), bmp.getHeight());
					out = filter.trudirect(bmp, k1, k2);// 记忆
					k1.recycle();
					k2.recycle();
					break;
				case 16:
					out = filter.moreBeauteWB(bmp);
					break;
				case 17:
					out = filter.magickPurple(bmp);
					break;
				case 18:
					out = filter.country(bmp);
					break;
				case 19:
					out = filter.wbFilm(bmp);
					break;
				case 20:
					out = filter.HDRDarkenBlue(bmp);
					break;
				case 21:
					out = filter.portraitHDR(bmp);
					break;
				case 22:
					temp = DecodeColorRes(context, R.drawable.m1977, bmp.getWidth(), bmp.getHeight());
					out = filter.f1977(bmp, temp);
					temp.recycle();
					break;
				case 23:
					out = filter.toaster(bmp);
					break;
				case 24:
					// The sketch result is passed straight into sharpen; that intermediate bitmap
					// is never recycled here.
					out = filter.sharpen(filter.sketch(bmp), 50);
					break;
				case 25:
					temp = DecodeColorRes(context, R.drawable.cnm, bmp.getWidth(), bmp.getHeight());
					out = filter.cerbbeanNoon(bmp, temp);
					temp.recycle();
					break;
				case 26:
					temp = DecodeColorRes(context, R.drawable.fire, bmp.getWidth(), bmp.getHeight());
					out = filter.sharpen(filter.colorFeverGray(bmp, temp), SHARPEN_VALUE);
					temp.recycle();
					break;
				case 27:
					temp = DecodeColorRes(context, R.drawable.fire, bmp.getWidth(), bmp.getHeight());
					out = filter.sharpen(filter.colorFeverGreen(bmp, temp), SHARPEN_VALUE);
					temp.recycle();
					break;
				case 28:
					temp = DecodeColorRes(context, R.drawable.fire3, bmp.getWidth(), bmp.getHeight());
					out = filter.sharpen(filter.colorFeverRed2(bmp, temp), SHARPEN_VALUE);
					temp.recycle();
					break;
				case 29:
					out = filter.polaroid_g(bmp);
					break;
				case 30:
					out = filter.polaroid_y(bmp);
					break;
				case 31:
					out = filter.HDRRed(bmp);
					break;
				case 32:
					out = filter.Brannan(bmp);
					break;
				case 33:
					out = filter.Scratches(bmp);
					break;
				case 34:
					temp = DecodeColorRes(context, R.drawable.split_mask1, bmp.getWidth(), bmp.getHeight());
					Bitmap temp1 = DecodeColorRes(context, R.drawable.split_mask2, bmp.getWidth(), bmp.getHeight());
					out = filter.split(bmp, temp, temp1);// 黑白漏光
					temp1.recycle();
					temp.recycle();
					break;
				case 35:
					temp = DecodeColorRes(context, R.drawable.pure_white, bmp.getWidth(), bmp.getHeight());
					out = filter.pureWhite(bmp, temp);// 纯白
					temp.recycle();
					break;
				case 36:
					temp = DecodeColorRes(context, R.drawable.simple_elegant1, bmp.getWidth(), bmp.getHeight());
					temp1 = DecodeColorRes(context, R.drawable.simple_elegant2, bmp.getWidth(), bmp.getHeight());
					out = filter.simpleElegant(bmp, temp, temp1);// 雅淡
					temp1.recycle();
					temp.recycle();
					break;
				case 37:
					temp = DecodeColorRes(context, R.drawable.pink_mask1, bmp.getWidth(), bmp.getHeight());
					temp1 = DecodeColorRes(context, R.drawable.pink_mask2, bmp.getWidth(), bmp.getHeight());
					out = filter.pinkWorld(bmp, temp, temp1);// 粉红世界
					temp1.recycle();
					temp.recycle();
					break;
				case 38:
					out = filter.gradientBlue(bmp);
					break;
				case 39:
					out = filter.xiyang(bmp);
					break;
				case 40:
					temp = DecodeColorRes(context, R.drawable.pro_mask, bmp.getWidth(), bmp.getHeight());
					// pro is called on bmp and its return value is not kept; lightengreen2 then
					// runs on bmp, so only changes pro makes to bmp itself carry into the result.
					filter.pro(bmp, temp);
					temp.recycle();
					out = filter.lightengreen2(bmp);
					break;
				case 41:
					out = filter.lightengreen2(bmp);
					break;
				case 42:
					out = filter.simpleElegant3(bmp);
					break;
				case 43:
					out = filter.dePurple(bmp);
					break;
			}
		}
		// The result is copied to RGB_565, which has no alpha channel and uses 2 bytes per pixel
		// instead of 4.
		Bitmap rOut = out.copy(Bitmap.Config.RGB_565, true);
		// out may be the same object as bmp (case 0, unknown name, or null context); the
		// isRecycled check stops the second recycle from running on an already recycled bitmap.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
		if (out != null && !out.isRecycled()) {
			out.recycle();
		}
		return rOut;
	}
	
	/**
	 * Maps a blend display name to the integer operator code used by filter.doubleExpose. A name
	 * not in the table logs through PLog._assert and yields -1.
	 */
	private static int blend2Int(String blend) {
		int outInt = -1;
		if (blend.equals("颜色加深")) {
			outInt = 8;
		} else if (blend.equals("颜色减淡")) {
			outInt = 9;
		} else if (blend.equals("变暗")) {
			outInt = 20;
		} else if (blend.equals("差值")) {
			outInt = 26;
		} else if (blend.equals("排除")) {
			outInt = 29;
		} else if (blend.equals("强光")) {
			outInt = 30;
		} else if (blend.equals("变亮") || blend.equals("线性变亮")) {
			outInt = 33;
		} else if (blend.equals("线性光")) {
			outInt = 34;
		} else if (blend.equals("正片叠底")) {
			outInt = 38;
		} else if (blend.equals("叠加")) {
			outInt = 41;
		} else if (blend.equals("滤色")) {
			outInt = 45;
		} else if (blend.equals("柔光")) {
			outInt = 46;
		} else if (blend.equals("亮光")) {
			outInt = 59;
		} else if (blend.equals("线性减淡")) {
			outInt = 61;
		} else if (blend.equals("线性加深")) {
			outInt = 62;
		} else if (blend.equals("点光")) {
			outInt = 60;
		} else {
			PLog._assert("without+blend:" + blend);
		}
		return outInt;
	}
	
	/**
	 * Inverse of blend2Int. Each code maps back to one name, and any other code logs and returns
	 * null.
	 */
	public static String int2Blend(int sel) {
		String outString = null;
		if (sel == 8) {
			outString = "颜色加深";
		} else if (sel == 9) {
			outString = "颜色减淡";
		} else if (sel == 20) {
			outString = "变暗";
		} else if (sel == 26) {
			outString = "差值";
		} else if (sel == 29) {
			outString = "排除";
		} else if (sel == 30) {
			outString = "强光";
		} else if (sel == 33) {
			outString = "变亮";
		} else if (sel == 34) {
			outString = "线性光";
		} else if (sel == 38) {
			outString = "正片叠底";
		} else if (sel == 41) {
			outString = "叠加";
		} else if (sel == 45) {
			outString = "滤色";
		} else if (sel == 46) {
			outString = "柔光";
		} else if (sel == 59) {
			outString = "亮光";
		} else if (sel == 61) {
			outString = "线性减淡";
		} else if (sel == 62) {
			outString = "线性加深";
		} else if (sel == 60) {
			outString = "点光";
		} else {
			PLog._assert("without+blend2Int:" + sel);
		}
		return outString;
	}
	
	/**
	 * Maps an effect display name to the switch case used by AddEffectImgColor. The numbers must
	 * stay in step with both that switch and int2Effect.
	 */
	private static int effect2Int(String effect) {
		int outInt = -1;
		if (effect.equals("原图")) {
			outInt = 0;
		} else if (effect.equals("胶片")) {
			outInt = 1;
		} else if (effect.equals("日系风")) {
			outInt = 2;
		} else if (effect.equals("橄榄青")) {
			outInt = 3;
		} else if (effect.equals("反转片")) {
			outInt = 4;
		} else if (effect.equals("文艺")) {
			outInt = 5;
		} else if (effect.equals("华丽重彩")) {
			outInt = 6;
		} else if (effect.equals("乡村")) {
			outInt = 7;
		} else if (effect.equals("青绿")) {
			outInt = 8;
		} else if (effect.equals("LOMO")) {
			outInt = 9;
		} else if (effect.equals("颜色鲜艳")) {
			outInt = 10;
		} else if (effect.equals("美食特效")) {
			outInt = 11;
		} else if (effect.equals("美白嫩肤")) {
			outInt = 12;
		} else if (effect.equals("夏日风")) {
			outInt = 13;
		} else if (effect.equals("绿野")) {
			outInt = 14;
		} else if (effect.equals("记忆")) {
			outInt = 15;
		} else if (effect.equals("黑白人像")) {
			outInt = 16;
		} else if (effect.equals("魔幻紫色")) {
			outInt = 17;
		} else if (effect.equals("厚重黄")) {
			outInt = 18;
		} else if (effect.equals("黑白纪实")) {
			outInt = 19;
		} else if (effect.equals("暗角魅蓝")) {
			outInt = 20;
		} else if (effect.equals("HDR轻")) {
			outInt = 21;
		} else if (effect.equals("老照片")) {
			outInt = 22;
		} else if (effect.equals("古典黄")) {
			outInt = 23;
		} else if (effect.equals("黑白素描")) {
			outInt = 24;
		} else if (effect.equals("牛皮纸")) {
			outInt = 25;
		} else if (effect.equals("老旧黑白")) {
			outInt = 26;
		} else if (effect.equals("往时回忆")) {
			outInt = 27;
		} else if (effect.equals("渲染溢光")) {
			outInt = 28;
		} else if (effect.equals("小资绿")) {
			outInt = 29;
		} else if (effect.equals("小资黄")) {
			outInt = 30;
		} else if (effect.equals("HDR红")) {
			outInt = 31;
		} else if (effect.equals("怀旧蓝")) {
			outInt = 32;
		} else if (effect.equals("色彩明亮")) {
			outInt = 33;
		} else if (effect.equals("黑白漏光")) {
			outInt = 34;
		} else if (effect.equals("纯白")) {
			outInt = 35;
		} else if (effect.equals("雅淡")) {
			outInt = 36;
		} else if (effect.equals("粉红世界")) {
			outInt = 37;
		} else if (effect.equals("迷幻浅蓝")) {
			outInt = 38;
		} else if (effect.equals("夕阳")) {
			outInt = 39;
		} else if (effect.equals("浓墨")) {
			outInt = 40;
		} else if (effect.equals("哑光绿")) {
			outInt = 41;
		} else if (effect.equals("朴素")) {
			outInt = 42;
		} else if (effect.equals("去紫边")) {
			outInt = 43;
		} else {
			PLog._assert("without+effect:" + effect);
		}
		return outInt;
	}
	
	/**
	 * Inverse of effect2Int for codes 1–43. There is no branch for 0, so int2Effect(0) logs and
	 * returns null even though effect2Int maps a name to 0.
	 */
	public static String int2Effect(int sel) {
		String outString = null;
		if (sel == 1) {
			outString = "胶片";
		} else if (sel == 2) {
			outString = "日系风";
		} else if (sel == 3) {
			outString = "橄榄青";
		} else if (sel == 4) {
			outString = "反转片";
		} else if (sel == 5) {
			outString = "文艺";
		} else if (sel == 6) {
			outString = "华丽重彩";
		} else if (sel == 7) {
			outString = "乡村";
		} else if (sel == 8) {
			outString = "青绿";
		} else if (sel == 9) {
			outString = "LOMO";
		} else if (sel == 10) {
			outString = "颜色鲜艳";
		} else if (sel == 11) {
			outString = "美食特效";
		} else if (sel == 12) {
			outString = "美白嫩肤";
		} else if (sel == 13) {
			outString = "夏日风";
		} else if (sel == 14) {
			outString = "绿野";
		} else if (sel == 15) {
			outString = "记忆";
		} else if (sel == 16) {
			outString = "黑白人像";
		} else if (sel == 17) {
			outString = "魔幻紫色";
		} else if (sel == 18) {
			outString = "厚重黄";
		} else if (sel == 19) {
			outString = "黑白纪实";
		} else if (sel == 20) {
			outString = "暗角魅蓝";
		} else if (sel == 21) {
			outString = "HDR轻";
		} else if (sel == 22) {
			outString = "老照片";
		} else if (sel == 23) {
			outString = "古典黄";
		} else if (sel == 24) {
			outString = "黑白素描";
		} else if (sel == 25) {
			outString = "牛皮纸";
		} else if (sel == 26) {
			outString = "老旧黑白";
		} else if (sel == 27) {
			outString = "往时回忆";
		} else if (sel == 28) {
			outString = "渲染溢光";
		} else if (sel == 29) {
			outString = "小资绿";
		} else if (sel == 30) {
			outString = "小资黄";
		} else if (sel == 31) {
			outString = "HDR红";
		} else if (sel == 32) {
			outString = "怀旧蓝";
		} else if (sel == 33) {
			outString = "色彩明亮";
		} else if (sel == 34) {
			outString = "黑白漏光";
		} else if (sel == 35) {
			outString = "纯白";
		} else if (sel == 36) {
			outString = "雅淡";
		} else if (sel == 37) {
			outString = "粉红世界";
		} else if (sel == 38) {
			outString = "迷幻浅蓝";
		} else if (sel == 39) {
			outString = "夕阳";
		} else if (sel == 40) {
			outString = "浓墨";
		} else if (sel == 41) {
			outString = "哑光绿";
		} else if (sel == 42) {
			outString = "朴素";
		} else if (sel == 43) {
			outString = "去紫边";
		} else {
			PLog._assert("without+effect2Int:" + sel);
		}
		return outString;
	}
	
	/**
	 * Decodes an image sampled down near outW×outH, then passes it through MakeBmp.CreateFixBitmap
	 * at exactly outW×outH in ARGB_8888. The intermediate decode is recycled, and a failed decode
	 * returns null.
	 */
	public static Bitmap DecodeColorRes(Context context, Object img, int outW, int outH) {
		Bitmap out = DecodeRes(context, img, outW, outH);
		
		if (out != null) {
			Bitmap temp = MakeBmp.CreateFixBitmap(out, outW, outH, 2, 0, Bitmap.Config.ARGB_8888);
			out.recycle();
			out = temp;
		} else {
			out = null;
		}
		
		return out;
	}
	
	/**
	 * img may be a String file path or an Integer resource id. Any other type is never decoded, so
	 * the method returns null.
	 */
	public static Bitmap DecodeRes(Context context, Object img, int outW, int outH) {
		if (img != null) {
			Bitmap bitmap = null;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the source dimensions into opts, without allocating
			// pixels, so the sample size can be chosen before the real decode.
			opts.inJustDecodeBounds = true;
			if (img instanceof String) {
				BitmapFactory.decodeFile((String) img, opts);
			} else if (img instanceof Integer) {
				BitmapFactory.decodeResource(context.getResources(), (Integer) img, opts);
			}
			
			// A target below 1 becomes twice the source size, which makes the ratio 0 below and so
			// forces a sample size of 1, i.e. full resolution.
			if (outW < 1) {
				outW = opts.outWidth << 1;
			}
			if (outH < 1) {
				outH = opts.outHeight << 1;
			}
			
			// Takes the smaller integer ratio so neither side drops below the target. For example,
			// 4000×3000 to 1000×1000 gives ratios 4 and 3, and 3 is used.
			if (opts.outWidth / outW < opts.outHeight / outH) {
				opts.inSampleSize = opts.outWidth / outW;
			} else {
				opts.inSampleSize = opts.outHeight / outH;
			}
			if (opts.inSampleSize < 1) {
				opts.inSampleSize = 1;
			}
			
			// The pixel budget is the VM heap ceiling scaled by MyBitmapFactoryV2.MEM_SCALE;
			// pic_mem counts 4 bytes per pixel for ARGB_8888 after sampling.
			long max_mem = (long) ((double) Runtime.getRuntime().maxMemory() * MyBitmapFactoryV2.MEM_SCALE);
			long pic_mem = opts.outWidth / opts.inSampleSize * opts.outHeight / opts.inSampleSize * 4;
			if (pic_mem > max_mem) { //超过限定，采像素方法获取降低缩放比
				// Over budget, the sample size is recomputed from the full image as the ceiling of
				// sqrt(bytes / budget), replacing the earlier value. For example, 48,000,000 bytes
				// against a 12,000,000 budget gives sqrt(4) = 2.
				opts.inSampleSize = (int) Math.ceil(Math.sqrt(((long) opts.outWidth * opts.outHeight * 4) / (double) max_mem));
			}
			
			opts.inJustDecodeBounds = false;
			opts.inDither = true;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			// File paths go through Utils.decodeAlphaBitmap with only the sample size, so the
			// dither and config settings above are passed only to the resource decode.
			if (img instanceof String) {
				bitmap = Utils.decodeAlphaBitmap((String) img, opts.inSampleSize);
			} else if (img instanceof Integer) {
				bitmap = BitmapFactory.decodeResource(context.getResources(), (Integer) img, opts);
			}
			return bitmap;
		} else {
			return null;
		}
	}
	
}
