/*
 * Builds a larger native-ad card in code on a FrameLayout. A vertical column with 13dp padding
 * holds a two-line description, a 180dp media area with a small logo at its bottom-right, and a
 * row pairing a fixed ad label with a title. A 40dp close "x" is added straight to the root frame
 * at bottom-right, so it sits over the column's corner instead of taking a place in it. initViews
 * gives each child an id by name through ResourceFinder, and the setters reach the image children
 * through AQuery using the same names. The media image and the logo start INVISIBLE, and only the
 * setters reveal them.
 */
package com.calvoria.ij.v.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.calvoria.ij.util.ResourceFinder;

import java.util.List;

public class AdNative2Image2Text extends FrameLayout implements NativeAdView{
	
	
	/**
	 * Filled by setMediaImage, the only method that makes it visible, and by setBigImage, which
	 * leaves its visibility as it is.
	 */
	public ImageView mediaImage;
	
	private TextView descText;
	public TextView titleText;
	public ImageView logoImage;
	public TextView flagText;
	
	public TextView closeButton;
	
	
	/**
	 * Created last in initViews with this frame as its root. If initViews fails earlier, query
	 * stays null and the image setters end in their catch blocks.
	 */
	private AQuery query;
	
	
	public AdNative2Image2Text(Context context) {
		super(context);
		try {
			// A failed id lookup stops initViews part way. The exception is only printed, so later
			// children are never added and their fields stay null.
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public AdNative2Image2Text(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public AdNative2Image2Text(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		try {
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AdNative2Image2Text(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		try {
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	final private String tag = "ADShow";
	
	// looks up an id resource by its name
	private int getResId(String name) throws IllegalAccessException, NoSuchFieldException{
		return ResourceFinder.getInstance(getContext()).getIdRes(name);
	}
	
	private static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: at density 1.5, 13dp gives 19.5 + 0.5 = 20 px.
        return (int)(dp * density + 0.5f);
    }
	
	private void initViews() throws IllegalAccessException, NoSuchFieldException{
		
		int margin = dpToPx(getContext(),13);
		
		// The column's children stack in the order they are added: description, then the media
		// area, then the label-and-title row.
		LinearLayout mainLayout = new LinearLayout(getContext());
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(margin, margin, margin, margin);
		FrameLayout.LayoutParams mainLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		this.addView(mainLayout,mainLp);
		
		
		descText = new TextView(getContext());
		descText.setId(getResId("n2_t2_desc"));
		descText.setTextColor(Color.BLACK);
		descText.setTextSize(TypedValue.COMPLEX_UNIT_SP,16f);
		descText.setMaxLines(2);
        descText.setEllipsize(TextUtils.TruncateAt.END);
        
        LinearLayout.LayoutParams titlelp = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		
        mainLayout.addView(descText,titlelp);
        
		// A frame wrapping a RelativeLayout, so the logo can be placed against the media image's
		// edges.
		FrameLayout imagelayout = new FrameLayout(getContext());
		LinearLayout.LayoutParams imagelp = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		imagelp.setMargins(0, dpToPx(getContext(),6), 0, 0);
		mainLayout.addView(imagelayout,imagelp);
		
		RelativeLayout relativeLayout = new RelativeLayout(getContext());
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		imagelayout.addView(relativeLayout,flp);		
		
		//media image
		mediaImage = new ImageView(getContext());
		mediaImage.setId(getResId("n2_t2_img2"));
		// Both the minimum height and the layout height are 180dp, so the media area reserves
		// 180dp before any bitmap arrives. FIT_XY then stretches whatever loads to that box,
		// whatever its aspect ratio.
		mediaImage.setMinimumHeight(dpToPx(getContext(),180));
		mediaImage.setScaleType(ScaleType.FIT_XY);
		RelativeLayout.LayoutParams flp_image = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		flp_image.height = dpToPx(getContext(),180);
		relativeLayout.addView(mediaImage, flp_image);
		// INVISIBLE keeps the 180dp space reserved while hidden; the callback in setMediaImage
		// turns it VISIBLE.
		mediaImage.setVisibility(View.INVISIBLE);
		
		logoImage = new ImageView(getContext());
		logoImage.setId(getResId("n2_t2_img"));
		logoImage.setScaleType(ScaleType.FIT_XY);
		RelativeLayout.LayoutParams logolp = new RelativeLayout.LayoutParams(dpToPx(getContext(),20), dpToPx(getContext(),20));
		// Pins the 20dp logo to the media image's bottom-right corner. The anchor id must equal
		// the one set on mediaImage above.
		logolp.addRule(RelativeLayout.ALIGN_BOTTOM, getResId("n2_t2_img2"));
		logolp.addRule(RelativeLayout.ALIGN_RIGHT, getResId("n2_t2_img2"));
		
		relativeLayout.addView(logoImage,logolp);
		
		logoImage.setVisibility(View.INVISIBLE);
		
		
		//ad flag and title row
		LinearLayout flagLayout = new LinearLayout(getContext());
		FrameLayout.LayoutParams flagLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// The 5dp top margin separates the label-and-title row from the media area above it.
		flagLp.setMargins(0, dpToPx(getContext(),5), 0, 0);
		flagLp.gravity = Gravity.TOP;
		
		mainLayout.addView(flagLayout, flagLp);
		flagText = new TextView(getContext());
		flagText.setId(getResId("n2_t2_flg"));
		flagText.setTextColor(Color.WHITE);
		flagText.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
		// Fixed label text; the white glyphs show on the translucent dark background from
		// getFlagDrawable.
		flagText.setText("广告");
		flagText.setGravity(Gravity.CENTER);
		flagText.setPadding(dpToPx(getContext(),6), 0, dpToPx(getContext(),6), 0);
		
		
		if (Build.VERSION.SDK_INT >= 16) {
			flagText.setBackground(this.getFlagDrawable());
		}
		else {
			flagText.setBackgroundDrawable(this.getFlagDrawable());
		}
		
		flagLayout.addView(flagText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		
		titleText = new TextView(getContext());
		titleText.setId(getResId("n2_t2_title"));
		titleText.setTextColor(Color.DKGRAY);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		titleText.setText("");
		titleText.setPadding(dpToPx(getContext(),10), 0, dpToPx(getContext(),10), 0);
		
		// The label keeps its own wrap width. The title is measured at the full row width P, and
		// weight 1 then takes away the shortfall: with label width w, the row totals P + w, the
		// shortfall is w, and the title ends at P - w, the rest of the row.
		LinearLayout.LayoutParams flagTextLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		flagLayout.addView(titleText, flagTextLp);
		
		
		//close button
		closeButton = new TextView(getContext());
		closeButton.setId(getResId("n2_t2_btn"));
		closeButton.setTextColor(Color.GRAY);
		closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
		closeButton.setText("x");
		closeButton.setGravity(Gravity.CENTER);
		
		if (Build.VERSION.SDK_INT >= 16) {
			closeButton.setBackground(this.getDrawable());
		}
		else {
			closeButton.setBackgroundDrawable(this.getDrawable());
		}
		int buttonSize = dpToPx(getContext(),40);
		FrameLayout.LayoutParams buttonLp = new FrameLayout.LayoutParams(buttonSize, buttonSize);
		// Added to the root frame rather than the column, and added last, so it is drawn on top at
		// the frame's bottom-right corner.
		buttonLp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		this.addView(closeButton, buttonLp);
		
		
		query = new AQuery(this);
	}
	
	/**
	 * #00000000 is fully transparent ARGB, so only the "x" shows. A new drawable is built for each
	 * call.
	 */
	private GradientDrawable getDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.parseColor("#00000000"));
        drawable.setCornerRadius(dpToPx(getContext(),20));
        return drawable;
    }
	
	/**
	 * Black at alpha 0x80 in the ARGB string, which is half-transparent, with 2dp rounded corners
	 * behind the white label text.
	 */
	private GradientDrawable getFlagDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.parseColor("#80000000"));
        drawable.setCornerRadius(dpToPx(getContext(),2));
        return drawable;
    }
	

	/**
	 * This layout has no multi-image strip, so the list is ignored.
	 */
	@Override
	public void setImages(List<String> imgUrls) {
		
		
	}

	@Override
	public void setText(String text) {
		// The null checks here and in setTitle cover an initViews that failed before these views
		// were built.
		if (descText != null) {
			descText.setText(text);
		}
		
	}

	@Override
	public void setTitle(String title) {
		
		if (titleText != null) {
			titleText.setText(title);
		}
		
	}

	@Override
	public void setLogoImage(String url) {
		try {
			// The logo loads asynchronously, skipping the memory cache but using the file cache.
			// It is made visible before the download ends.
			query.id(getResId("n2_t2_img")).image(url, false, true);
			if (logoImage != null) {
				logoImage.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void setLogoImage(Bitmap bitmap) {
		
		try {
			// The bitmap is set directly, then the same visibility step follows.
			query.id(getResId("n2_t2_img")).image(bitmap);
			if (logoImage != null) {
				logoImage.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void setMediaImage(String url) {
		try {
			// The custom callback replaces AQuery's default image handling. The bitmap is set and
			// the view shown only when bm is non-null, so a failed download leaves the 180dp area
			// reserved but blank.
			query.id(getResId("n2_t2_img2")).image(url,false, true,0,0,new BitmapAjaxCallback() {
				
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					
					if (bm != null) {
						iv.setImageBitmap(bm);
						iv.setVisibility(View.VISIBLE);
					}
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
	}
	
	@Override
	public void setBigImage(String url) {
		try {
			// Targets the same media view as setMediaImage but without the callback. The bitmap is
			// set while the view keeps its current visibility, which after initViews is INVISIBLE
			// until setMediaImage succeeds.
			query.id(getResId("n2_t2_img2")).image(url, false, true);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	
}
