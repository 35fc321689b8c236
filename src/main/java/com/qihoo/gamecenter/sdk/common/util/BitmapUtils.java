/*
 * Bitmap helpers: decoding a file with density scaling and one retry after running out of memory,
 * optional memory-saving decode options, and cropping a bitmap into a circle. decodeFile applies
 * configureOptions when asked and takes the target density from getDensityDevice. toCircleBitmap
 * works on any bitmap that is already decoded and returns a new one, leaving the source untouched.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.Field;

public class BitmapUtils {
	/**
	 * Accepts null and then builds fresh options; otherwise it changes and returns the same
	 * instance.
	 */
	public static BitmapFactory.Options configureOptions(
			BitmapFactory.Options options) {
		if (options == null) {
			options = new BitmapFactory.Options();
		}
		options.inPurgeable = true; // Tell to gc that whether it needs free
									// memory, the Bitmap can be cleared
		options.inPreferredConfig = Bitmap.Config.RGB_565; // Default is
															// ARGB_8888,use
															// RGB_565 can save
															// memory
		options.inDither = false; // Disable Dithering mode
		options.inInputShareable = true; // Which kind of reference will be used
											// to recover the Bitmap data after
											// being clear, when it will be used
											// in the future
		return options;
	}

	public static Bitmap decodeFile(String path, boolean configureOptions){
		Bitmap bitmap = null;
		// A null path, or a path with no file behind it, yields null without any decode.
		if (path == null) {
			return bitmap;
		}
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		CommonLog.debug("BitmapUtils", "decodeFile patt :", path);
		CommonLog.debug("BitmapUtils", "decodeFile patt size :", file.length());
		BitmapFactory.Options op = new BitmapFactory.Options();
		if (configureOptions) {
			op = configureOptions(op);
		}
			// Images are treated as drawn for high density and scaled to the device density; for
			// example, a device value of 480 doubles the width and height. If getDensityDevice
			// returns 0, BitmapFactory applies no density scaling.
			op.inDensity = DisplayMetrics.DENSITY_HIGH;
			op.inTargetDensity = getDensityDevice();
			CommonLog.debug("BitmapUtils", "op.inTargetDensity = " + op.inTargetDensity);
		try {
			bitmap = BitmapFactory.decodeFile(path, op);
		} catch (OutOfMemoryError e) {
			try {
				System.gc();
				bitmap = BitmapFactory.decodeFile(path, op);
			} catch (OutOfMemoryError error) {
				System.gc();
			}
		}
		return bitmap;
	}

	/**
	 * 通过反射读取 DisplayMetrics.DENSITY_DEVICE，失败时返回0
	 * @return
	 */
	private static int getDensityDevice() {
		int DENSITY_DEVICE = 0;
		try {
			DisplayMetrics displayMetrics = DisplayMetrics.class
					.newInstance();
			Field field = DisplayMetrics.class
					.getDeclaredField("DENSITY_DEVICE");
			field.setAccessible(true);
			Object value = field
					.get(displayMetrics);
			// Only a boxed Integer is accepted; any other value leaves the result at 0.
			if (value instanceof Integer) {
				DENSITY_DEVICE = (Integer) value;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return DENSITY_DEVICE;
	}
	
	public static Bitmap toCircleBitmap(Bitmap source) {
		Bitmap output;
		Rect src,dst; 
		float left ,top ,right,bottom;
		// Crops the centred square whose side is the shorter edge. For example, 200x100 gives left
		// 50, src (50,0,150,100) and a 100x100 output. When the difference between the edges is
		// odd, integer division loses half a pixel.
		int sWidth = source.getWidth();  
		int sHeight = source.getHeight();  
		if (sWidth>sHeight) {
			left = (sWidth - sHeight)/2;
			top = 0;
			right = left+sHeight;
			bottom = sHeight;
			dst = new Rect(0, 0, sHeight, sHeight);
		} else {
    		left = 0;
    		top = (sHeight - sWidth)/2;
    		right = sWidth;
    		bottom = top+sWidth;
    		dst = new Rect(0, 0, sWidth, sWidth);
		}
		src = new Rect((int)left, (int)top, (int)right, (int)bottom);
		// ARGB_8888 keeps the alpha channel that the transparent corners need.
		output = Bitmap.createBitmap((int)(dst.right), (int)(dst.bottom),
			Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		
		final int color = 0xff123456;
		final Paint paint = new Paint();
		
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		
		//画一个圆形
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawArc(new RectF(0, 0, dst.right, dst.bottom), 0,360, true, paint);
		
		// With SRC_IN, source pixels are kept only where the circle was painted, so the area
		// outside the circle stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, src, dst, paint);
		
		return output;
	}
}
