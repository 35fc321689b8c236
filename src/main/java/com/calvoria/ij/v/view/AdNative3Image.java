/*
 * Builds a three-image native-ad card in code on a FrameLayout. A padded vertical column holds a
 * two-line description, a horizontal strip of up to three images with a small logo at its
 * bottom-right, and a row with a fixed ad label and a title. A 40dp close "x" is added to the root
 * frame at bottom-right, over the column's corner. initViews assigns each child an id by name
 * through ResourceFinder, and setImages and setLogoImage then reach the image children through
 * AQuery by the same names. The images start GONE and the logo INVISIBLE; setImages shows one slot
 * per URL it gets, up to three.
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
import com.calvoria.ij.util.ResourceFinder;

import java.util.List;

public class AdNative3Image extends FrameLayout implements NativeAdView{
	
	/**
	 * Filled in order by setImages from the list's first three URLs. Each starts GONE, so an
	 * unused slot takes no width in the strip.
	 */
	private ImageView image1;
	private ImageView image2;
	private ImageView image3;
	
	private TextView descText;

	public TextView titleText;

	/**
	 * Placed at the strip's bottom edge and the parent's right. It stays INVISIBLE, keeping its
	 * 20dp slot, until a setLogoImage call.
	 */
	public ImageView logoImage;

	public TextView flagText;
	
	public TextView closeButton;
	/**
	 * Created last in initViews with this frame as its root. If initViews fails earlier, query
	 * stays null and the image setters end in their catch blocks.
	 */
	private AQuery query;
	
	public AdNative3Image(Context context) {
		super(context);
		try {
			// A failed id lookup stops initViews part way. The exception is only printed, so later
			// fields stay null.
			initViews();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public AdNative3Image(Context context, AttributeSet attrs){
		super(context, attrs);
		
		try {
			initViews();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	public AdNative3Image(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		try {
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AdNative3Image(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		try {
			initViews();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	private static int dpToPx(Context context, float dp) {
		
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: at density 2.0, 13dp gives 26 + 0.5 = 26.5, which truncates
        // to 26 px.
        return (int)(dp * density + 0.5f);
    }
	
	// looks up an id resource by its name
	private int getResId(String name) throws IllegalAccessException, NoSuchFieldException{
		// The names passed to setId must match the names used by setImages, setLogoImage and the
		// logo's layout rule, or those will not reach the intended child.
		return ResourceFinder.getInstance(getContext()).getIdRes(name);
	}
	
	private void initViews() throws IllegalAccessException, NoSuchFieldException{
		
		int padding = dpToPx(getContext(),13);
		
		LinearLayout mainLayout = new LinearLayout(getContext());
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(padding, padding, padding, padding);
		FrameLayout.LayoutParams mainLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		this.addView(mainLayout, mainLp);
		
		
		
		descText = new TextView(getContext());
		descText.setId(getResId("n3_desc"));
		descText.setTextColor(Color.BLACK);
		descText.setTextSize(TypedValue.COMPLEX_UNIT_SP,16f);
		descText.setMaxLines(2);
        descText.setEllipsize(TextUtils.TruncateAt.END);
        
        LinearLayout.LayoutParams titlelp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        mainLayout.addView(descText,titlelp);
        
        
        RelativeLayout imageLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams imagelp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.addView(imageLayout,imagelp);
        
        
        
        
        
        LinearLayout layout = new LinearLayout(getContext());
        // The strip gets the id named n1_t2_flg, which the logo's ALIGN_BOTTOM rule below uses as
        // its anchor. Renaming one without the other detaches the logo from the strip.
        layout.setId(getResId("n1_t2_flg"));
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		llp.setMargins(0, dpToPx(getContext(),6), 0, 0);
		imageLayout.addView(layout,llp);
		
		// weightSum is fixed at 3 instead of being summed from the children, so any extra or
		// missing width is always shared out against 3, including when some images are GONE.
		layout.setWeightSum(3);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		// Each image is first measured at the full strip width, then receives its weighted share
		// of the shortfall. For a 300px strip with all three visible, the total is 900, the
		// shortfall is 600, each share is 200, and each image ends at 100px, one third.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		
		image1 = new ImageView(getContext());
		image1.setId(getResId("n3_img1"));
		image1.setAdjustViewBounds(true);
		image1.setScaleType(ScaleType.FIT_XY);
		layout.addView(image1,lp1);
		
		image1.setVisibility(View.GONE);


		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		
		image2 = new ImageView(getContext());
		image2.setId(getResId("n3_img2"));
		image2.setAdjustViewBounds(true);
		image2.setScaleType(ScaleType.FIT_XY);
		layout.addView(image2,lp2);
		
		image2.setVisibility(View.GONE);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		
		image3 = new ImageView(getContext());
		image3.setId(getResId("n3_img3"));
		image3.setAdjustViewBounds(true);
		image3.setScaleType(ScaleType.FIT_XY);
		layout.addView(image3,lp3);
		
		image3.setVisibility(View.GONE);
		
		logoImage = new ImageView(getContext());
		logoImage.setId(getResId("n2_t2_img"));
		logoImage.setScaleType(ScaleType.FIT_XY);
		
		RelativeLayout.LayoutParams logolp = new RelativeLayout.LayoutParams(dpToPx(getContext(),20), dpToPx(getContext(),20));
		// The anchor id must be the one set on the strip above, so the logo sits on the strip's
		// bottom edge.
		logolp.addRule(RelativeLayout.ALIGN_BOTTOM, getResId("n1_t2_flg"));
		logolp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		imageLayout.addView(logoImage,logolp);
		
		logoImage.setVisibility(View.INVISIBLE);
		
		
		LinearLayout flightLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams FlagLp = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		FlagLp.setMargins(0, dpToPx(getContext(),5), 0, 0);
		// The 5dp top margin separates the label-and-title row from the image strip above it.
		FlagLp.gravity = Gravity.TOP;
		
		mainLayout.addView(flightLayout,FlagLp);
		

		flagText = new TextView(getContext());
		flagText.setId(getResId("n3_flg"));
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
		flightLayout.addView(flagText, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		titleText = new TextView(getContext());
		titleText.setId(getResId("n3_title"));
		titleText.setTextColor(Color.DKGRAY);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
		titleText.setText("");
		titleText.setPadding(dpToPx(getContext(),10), 0, dpToPx(getContext(),10), 0);
		// After the label takes its wrap width, weight 1 shrinks the full-width title to whatever
		// is left of the row.
		LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);

		flightLayout.addView(titleText, titleLp);

		closeButton = new TextView(getContext());
		closeButton.setId(getResId("n3_btn"));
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
		FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);

		// Added to the root frame, not the column, and added last, so it is drawn on top at the
		// frame's bottom-right corner.
		buttonParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

		this.addView(closeButton, buttonParams);


		query = new AQuery(this);

	}
	
	
	/**
	 * #00000000 is fully transparent ARGB, so only the "x" of the close button shows.
	 */
	private GradientDrawable getDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.parseColor("#00000000"));
        drawable.setCornerRadius(dpToPx(getContext(),20));
        return drawable;
    }

	/**
	 * Half-transparent black (alpha 0x80 in the ARGB string) with 2dp rounded corners behind the
	 * white label.
	 */
	private GradientDrawable getFlagDrawable() {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(Color.parseColor("#80000000"));
		drawable.setCornerRadius(dpToPx(getContext(),2));
		return drawable;
	}

	@Override
	public void setImages(List<String> imgUrls) {
		
		
		try {
			// The first URL is read without a size check. An empty list makes get(0) throw, and a
			// null list throws too; the catch only prints the exception, so all three slots stay
			// GONE.
			query.id(getResId("n3_img1")).image(imgUrls.get(0), false, true);
			// Each slot is made visible right after its load starts, not when it finishes, so it
			// shows even if the download later fails.
			image1.setVisibility(View.VISIBLE);
			
			// The second and third slots are used only when the list is long enough, and URLs past
			// the third are ignored. Nothing here hides a slot, so a later call with a shorter
			// list leaves earlier slots showing. A throw while loading one slot skips the slots
			// after it.
			if (imgUrls.size() > 1) {
				query.id(getResId("n3_img2")).image(imgUrls.get(1), false, true);
				image2.setVisibility(View.VISIBLE);
			}
			
			if (imgUrls.size() > 2) {
				query.id(getResId("n3_img3")).image(imgUrls.get(2), false, true);
				image3.setVisibility(View.VISIBLE);
			}
					
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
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
			// The logo loads asynchronously, skipping the memory cache but using the file cache,
			// and is made visible before the download ends.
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
		// nothing to do
	}
	
	/**
	 * There is no single large image in this layout, so the URL is ignored.
	 */
	@Override
	public void setBigImage(String url) {
		
	}

}
