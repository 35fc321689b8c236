/*
 * Loads images packed in one asset file. Each resource id's high bits are matched against density
 * masks to choose a source density and flags, and its low 16 bits give an index; the image is then
 * decoded scaled to the screen density. Decoded drawables go into the shared ImageCache keyed by
 * id, and each cache hit hands out a new drawable instance. getInstance creates the singleton and
 * the cache lazily; release() clears the cache and resets the statics so the next call creates
 * them again.
 */
package com.zentero.qcoinpay.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.zentero.framework.Logger;
import com.zentero.qcoinpay.utils.DeviceConfig;

import java.io.DataInputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ResourceLoader {
	
	private static final String TAG = "LoadResource";
	
	private Context context;
	
	private static volatile ResourceLoader instance = null;
	private static ImageCache imageCache = null;
	
	/**
	 * Created on the first getInstance under the class monitor and then used to guard creation of
	 * the instance.
	 */
	private static Lock lock = null;
	
	private static final int MASK_DENSITY_XXHIGH 	= 0xf000000;
	private static final int MASK_DENSITY_XHIGH		= 0xf00000;
	private static final int MASK_DENSITY_HIGH		= 0xf0000;
	
	private static final int MASK_INDEX		= 0xffff;
	
	private static final int FLAG_NINE_PATCH	= 8;
	private static final int SHIFT_UNIT		= 4;
	private static final int MASK_OFFSET		= 3;
	
	/**
	 * Stays 0 until initDensity runs on the first decode; densityBase and densityOffsets are set
	 * in the same call.
	 */
	private static int densityDpi = 0;
	private static int densityBase;
	private static int[] densityOffsets;
	
	private ResourceLoader(Context context) {
		this.context = context;
	}

	public static ResourceLoader getInstance(Context context) {
		if (instance == null) {
			synchronized (ResourceLoader.class) {
				if (lock == null) {
					lock = new ReentrantLock();
				}
			}
			try {
				lock.lock();
				if (instance == null) {
					instance = new ResourceLoader(context);
				}
			} finally {
				lock.unlock();
			}
		}	
		if (imageCache == null) {
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams();
			// Half of the maximum heap, inside the 0.05 to 0.8 range that the params accept.
			cacheParams.setMemCacheSizePercent(0.5f);
			imageCache = ImageCache.getInstance(cacheParams);		 
		}
		return instance;
	}
	
	public void release() {
		// ImageCache keeps its own singleton, so the next getInstance gets back the same cache,
		// now empty.
		imageCache.clearCache();
		
		lock =null;
		instance = null;
		imageCache = null;
	}

    public void setImageFromResource(ImageView imageView, int resId) {
		try {										
			imageView.setImageDrawable(loadDrawable(resId));
		}
		catch (Exception e) {
			Logger.log(TAG, "", e);
		}
	}

    public void setBackgroundFromResource(View view, int resId) {
		try {			
			view.setBackgroundDrawable(loadDrawable(resId));
		}
		catch (Exception e) {
			Logger.log(TAG, "--Exception--", e);
		}
	}
    
    public Drawable loadDrawable(int resId) {    	
    	if (imageCache != null) {
			Drawable drawable;			
			if ((drawable = imageCache.get(String.valueOf(resId))) != null) {				
				// A new drawable from the cached one's constant state shares the bitmap but keeps
				// its own bounds and state for each view.
				return drawable.getConstantState().newDrawable();
			} else {
				drawable = decodeDrawable(context, resId);
				// A null result, as for resId 0, is not stored because put ignores null drawables,
				// so it is decoded again on the next call.
				imageCache.put(String.valueOf(resId), drawable);
				return drawable;
			}
		} else {
			return decodeDrawable(context, resId);
		}
    }
	
	/**
	 * set background 
	 * */
	public void setStateBackground(View view, int normalResId, int pressResId, int disableResId) 
	{		
		try {
			Drawable normal = loadDrawable(normalResId);
			Drawable press = loadDrawable(pressResId);
			Drawable disable = loadDrawable(disableResId);
			
			// StateListDrawable uses the first entry whose states all match, so the order matters:
			// enabled and pressed or focused shows press, any other enabled state shows normal, a
			// focused disabled view shows press, and the empty set at the end catches everything
			// else with disable.
			StateListDrawable stateListDrawable = new StateListDrawable();
        	stateListDrawable.addState (new int []{	
        			android.R.attr.state_pressed,
        			android.R.attr.state_enabled },
        			press);
        	
        	stateListDrawable.addState (new int []{	
        			android.R.attr.state_enabled,
        			android.R.attr.state_focused }, //focused
        			press);
        	
        	stateListDrawable.addState (new int []{	
        			android.R.attr.state_enabled
        			},
        			normal);
        			
        	stateListDrawable.addState (new int []{	
        			android.R.attr.state_focused  // button has a focus
        			},
        			press);
        	
        	stateListDrawable.addState (new int []{
        			}, 
        			disable);
        	
        	view.setBackgroundDrawable(stateListDrawable);
		} 
		catch (Exception e) {
			Logger.log(TAG, "", e);
		} 
	}
	
	/**
	 * Decode Resource into Drawable
	 * */
	@SuppressWarnings("deprecation")
	private Drawable decodeDrawable(Context ctx, int resId) {
		
		if (resId == 0) {
			return null;
		}
		
		if (densityDpi == 0) {
			initDensity(ctx);
		}
		
		// get scaled index
		int index = 0;
		boolean ninePatch = false;
		int targetDensity = DisplayMetrics.DENSITY_HIGH;
		// Candidate masks are tried in densityOffsets order and the first one whose bits are all
		// set in resId wins; if none matches, index stays 0 and the source density stays
		// DENSITY_HIGH.
		for (int i = 0, len = densityOffsets.length; i < len; i++) {
			
			// Each offset step shifts the base by one hex digit, to the right for positive offsets
			// and to the left for negative ones; on a 240 dpi screen, base 0x4000 with offsets
			// {0,1,2,3} gives masks 0x40000000, 0x4000000, 0x400000 and 0x40000.
			int base = densityOffsets[i] > 0 ? (densityBase >> (densityOffsets[i] * SHIFT_UNIT)) : 
					(densityBase << (-densityOffsets[i] * SHIFT_UNIT));
			int mask = base << 16;
			if ((mask & resId) == mask) {
				index = (MASK_INDEX & resId);
				int offset = 0, flag = 0;
				// Example: mask 0x4000000 lies within MASK_DENSITY_XXHIGH, so flag is resId >> 24
				// and the source density is taken as DENSITY_XHIGH.
				if ((MASK_DENSITY_XXHIGH & mask) == mask) {
					flag = resId >> 24;
					targetDensity = DisplayMetrics.DENSITY_XHIGH;
				} else if ((MASK_DENSITY_XHIGH & mask) == mask) {
					flag = resId >> 20;
					targetDensity = DisplayMetrics.DENSITY_XXHIGH;
				} else if ((MASK_DENSITY_HIGH & mask) == mask) {
					flag = resId >> 16;
					targetDensity = DisplayMetrics.DENSITY_XXXHIGH;
				} else {
					flag = resId >> 28;
				}

				// The low two bits of the flag add 0 to 3 to the index, and the 8 bit marks a
				// nine-patch image.
				offset = MASK_OFFSET & flag;
				index += offset;

				if ((FLAG_NINE_PATCH & flag) == FLAG_NINE_PATCH) {
					ninePatch = true;
				}				
				break;
			}
		}
		
		DataInputStream dis = null;
		try {			
			dis = new DataInputStream(ctx.getAssets().open(
						!TextUtils.isEmpty(DeviceConfig.resourcePath) 
							? DeviceConfig.resourcePath : "360sdk_res/res7.dat"));

			// The asset starts with a table of 4-byte big-endian offsets, and entries index and
			// index+1 bound the image; example: index 2 with entries 100 and 160 skips 8, reads
			// both, gets length 60, is then at position 16 and skips 84 to reach byte 100.
			long skip = index * 4;
			dis.skip(skip);			
			int offset = dis.readInt();
			int length = dis.readInt() - offset;
			int skipLen = offset - (index * 4 + 8);
			dis.skip(skipLen);
			
			int target = length;		
			byte[] data = new byte[target];
			int len = 0;
			// read may return fewer bytes than asked, so the loop runs until length bytes are read
			// or the stream ends.
			while (true) {
				int readLen = dis.read(data, len, target - len);
				if (-1 == readLen) {
					break;
				}
				len += readLen;
				if (len == target) {
					break;
				}
			}
			
		    BitmapFactory.Options options = new BitmapFactory.Options();
		    // The decoder scales from the source density to the screen's; a DENSITY_HIGH (240)
		    // source on a 480 dpi screen comes out twice as wide and twice as tall.
		    options.inTargetDensity = densityDpi;
		    options.inDensity = targetDensity;
		    
			Bitmap tempImage = BitmapFactory.decodeByteArray(data, 0, length, options);
			if (null == tempImage) {
				return null;
			}
			if (ninePatch) {
				byte[] chunk = tempImage.getNinePatchChunk();
				Rect tempRect = new Rect();
				readNinePatchPadding(chunk, tempRect);
				return new NinePatchDrawable(ctx.getResources(), tempImage, chunk, tempRect, null);
			} else {
				return new BitmapDrawable(ctx.getResources(), tempImage); 
			}						
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while reading or decoding returns a colour drawable from placeholder
			// instead.
			return placeholder(resId);
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}	
	
	/** The packed image asset is not shipped: a solid colour per image stands in for it. */
	private static Drawable placeholder(int resId) {
		// The hue comes from the low 16 bits of resId: index 2 gives 2 × 47 % 360 = 94 degrees,
		// with saturation 0.6 and value 0.55.
		return new ColorDrawable(Color.HSVToColor(new float[] {(resId & MASK_INDEX) * 47 % 360, 0.6f, 0.55f}));
	}

	/**
	 * Initialize Density base and offset.
	 * */
	@SuppressWarnings("deprecation")
	public static void initDensity(Context context) {	

		densityDpi = context.getResources().getDisplayMetrics().densityDpi;
		
		// The base and offsets set here decide which masks decodeDrawable tries and in what order;
		// any density not listed uses the DENSITY_HIGH base with a different order.
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			densityBase = 0x400000;
			densityOffsets = new int[] {2, 3, 4, 5};
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			densityBase = 0x40000;
			densityOffsets = new int[] {1, 2, 3, 4};
			break;
		case DisplayMetrics.DENSITY_HIGH: 
			densityBase = 0x4000;
			densityOffsets = new int[] {0, 1, 2, 3};
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			densityBase = 0x400;
			densityOffsets = new int[] {0, -1, 1, 2};
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			densityBase = 0x40;
			densityOffsets = new int[] {0, -2, -1, 1};
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			densityBase = 0x4;
			densityOffsets = new int[] {0, -3, -2, -1};
			break;
		default:
			densityBase = 0x4000;
			densityOffsets = new int[] {0, 2, 1, 3};
			break;
		}
	}

	/**
	 * Read NinePatch Padding
	 * */
	public static void readNinePatchPadding(byte[] chunk, Rect rect) {
		// Reads four little-endian ints starting at byte 12 of the chunk, in the order left,
		// right, top, bottom.
		rect.left = readLittleEndianInt(chunk, 12);
		rect.right = readLittleEndianInt(chunk, 16);
		rect.top = readLittleEndianInt(chunk, 20);
		rect.bottom = readLittleEndianInt(chunk, 24);
	}
	
	private static int readLittleEndianInt(byte[] buffer, int offset) {
		byte b0 = buffer[offset + 0];
		byte b1 = buffer[offset + 1];
		byte b2 = buffer[offset + 2];
		byte b3 = buffer[offset + 3];
		
		// Example: the bytes 0x10, 0x00, 0x00, 0x00 give 16.
		int out = b0;
		out |= b1 << 8;
		out |= b2 << 16;
		out |= b3 << 24;
		return out;
	}

}
