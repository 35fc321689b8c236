/*
 * Builds a compact native-ad card entirely in code on a RelativeLayout. A 64dp image sits at
 * top-left, with a one-line title and a two-line description to its right. A round close "x" sits
 * at top-right, and a small hidden logo sits at the right edge, level with the image's bottom.
 * Every constructor runs initViews, which gives each child an id looked up by name through
 * ResourceFinder; the setters later pass the same names to AQuery to find and load those children.
 * setImages and setMediaImage do nothing in this layout.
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
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ij.util.ResourceFinder;

import java.util.List;

public class AdNative1Image2Text extends RelativeLayout implements NativeAdView{
	
	/**
	 * Target of setBigImage through the id n1_t2_img; it is never hidden, so it shows as soon as
	 * AQuery sets a bitmap.
	 */
	private ImageView mainImage;
	
	private TextView titleText;
	private TextView descText;
	
	/**
	 * Left INVISIBLE rather than GONE after initViews, so it keeps its 20dp slot in the layout
	 * until a setLogoImage call reveals it.
	 */
	public ImageView logoImage;
	
	public TextView closeButton;
	
	/**
	 * Created last in initViews with this view as its root. If an id lookup fails earlier, query
	 * stays null and the image setters end in their catch blocks.
	 */
	private AQuery query;
	
	public AdNative1Image2Text(Context context) {
		super(context);
		// A failed id lookup stops initViews part way. The exception is only printed, so children
		// added before it stay and every field assigned after it stays null.
		try {
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public AdNative1Image2Text(Context context, AttributeSet attrs){
		super(context, attrs);
		
		try {
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	public AdNative1Image2Text(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
		try {
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AdNative1Image2Text(Context context, AttributeSet attrs, int defStyleAttr,  int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);
		try {
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	private static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.75, 10dp gives
        // 27.5 + 0.5 = 28 px.
        return (int)(dp * density + 0.5f);
    }
	
	// looks up an id resource by its name
	private int getResId(String name) throws IllegalAccessException, NoSuchFieldException{
		// Throws when no id resource has that name. The names passed to setId in initViews must
		// match the names later handed to AQuery, or a setter will not reach the intended child.
		return ResourceFinder.getInstance(getContext()).getIdRes(name);
	}
	
	private void initViews() throws IllegalAccessException, NoSuchFieldException{
		
		mainImage = new ImageView(getContext());
		mainImage.setId(getResId("n1_t2_img"));
		mainImage.setScaleType(ScaleType.FIT_XY);
		
		int mainPadding = dpToPx(getContext(),10);
		
		// A 64dp square with a 10dp margin on every side, so the image and its margins span 84dp
		// in each direction.
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(dpToPx(getContext(),64), dpToPx(getContext(),64));
		imageParams.setMargins(mainPadding, mainPadding, mainPadding, mainPadding);
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(mainImage, imageParams);
		
		closeButton = new TextView(getContext());
		closeButton.setId(getResId("n1_t2_btn"));
		closeButton.setTextColor(Color.GRAY);
		closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
		closeButton.setText("x");
		closeButton.setGravity(Gravity.CENTER);
		
		// setBackground exists only from API 16; older releases use the deprecated
		// setBackgroundDrawable with the same kind of drawable.
		if (Build.VERSION.SDK_INT >= 16) {
			closeButton.setBackground(this.getDrawable());
		}
		else {
			closeButton.setBackgroundDrawable(this.getDrawable());
		}
		int buttonSize = dpToPx(getContext(),40);
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		buttonParams.setMargins(0, 0, 0, 0);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(closeButton, buttonParams);
		
		
		
		titleText = new TextView(getContext());
		titleText.setId(getResId("n1_t2_title"));
	    titleText.setTextColor(Color.BLACK);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
		titleText.setMaxLines(1);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
		
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// The title starts level with the image's top and is squeezed between the image and the
		// close button. RelativeLayout resolves these anchors by id at layout time, so the values
		// looked up here must equal the ids set on the image and the button.
		titleParams.addRule(RelativeLayout.ALIGN_TOP, getResId("n1_t2_img"));
		titleParams.addRule(RelativeLayout.RIGHT_OF, getResId("n1_t2_img"));
		titleParams.addRule(RelativeLayout.LEFT_OF, getResId("n1_t2_btn"));
		titleParams.setMargins(0, dpToPx(getContext(),1), 0, 0);
		
		addView(titleText,titleParams);
		
		
		descText = new TextView(getContext());
		descText.setId(getResId("n1_t2_desc"));
		descText.setTextColor(Color.GRAY);
		descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
		descText.setMaxLines(2);
        descText.setEllipsize(TextUtils.TruncateAt.END);
		
		RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		descParams.addRule(RelativeLayout.ALIGN_LEFT, getResId("n1_t2_title"));
		// The description's bottom lines up with the image's bottom, so the title and description
		// together span the image's height. Its right edge goes to the parent's right, kept 10dp
		// in by the right margin.
		descParams.addRule(RelativeLayout.ALIGN_BOTTOM, getResId("n1_t2_img"));
		descParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		descParams.setMargins(0, 0, mainPadding, dpToPx(getContext(),2));
		
		addView(descText,descParams);
		
		
		logoImage = new ImageView(getContext());
		logoImage.setId(getResId("n2_t2_img"));
		logoImage.setScaleType(ScaleType.FIT_XY);
		
		RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(dpToPx(getContext(),20), dpToPx(getContext(),20));
		logoParams.addRule(RelativeLayout.ALIGN_BOTTOM, getResId("n1_t2_img"));
		logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The negative bottom margin lets the 20dp logo hang 10dp below the image's bottom edge,
		// into the space of the image's bottom margin.
		logoParams.setMargins(0, 0, 0, -dpToPx(getContext(),10));
		
		addView(logoImage,logoParams);
		
		logoImage.setVisibility(View.INVISIBLE);
		
		query = new AQuery(this);
	}
	
	
	/**
	 * #00000000 is fully transparent ARGB, so only the "x" glyph of the close button shows. Each
	 * call builds a new drawable.
	 */
	private GradientDrawable getDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.parseColor("#00000000"));
        drawable.setCornerRadius(dpToPx(getContext(),20));
        return drawable;
    }
	

	

	/**
	 * This single-image layout has no slot for a list of images, so the list is ignored.
	 */
	@Override
	public void setImages(List<String> imgUrls) {
		
		
	}

	@Override
	public void setText(String text) {
		// The null check covers an initViews that failed before the description was built.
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
			// AQuery loads the URL asynchronously, skipping the memory cache but using the file
			// cache. The logo is made visible at once, before the download ends, so it can show
			// empty until the bitmap arrives.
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
			// The bitmap is set directly with no download, then the same visibility step follows.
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
		
		
	}
	
	@Override
	public void setBigImage(String url) {
		
		try {
			// Loads into the 64dp main image. That view was never hidden, so no visibility change
			// follows.
			query.id(getResId("n1_t2_img")).image(url, false, true);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	



}
