/*
 * Builds an ad banner entirely in code as a RelativeLayout. A full-size image sits behind the
 * other children. A square icon sits on the left with a title and subtitle to its right, a round
 * close glyph sits top-left and a logo bottom-right. The NativeAdView setters find each child
 * through AQuery by a resource id looked up by name, load text or an image into it, and only then
 * make it visible. setHeight rescales the icon and both text sizes from one pixel height.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calvoria.ij.util.DensityUtil;
import com.calvoria.ij.util.ResourceFinder;

import java.util.List;

public class AdNativeBanner extends RelativeLayout implements NativeAdView {

    /**
     * AQuery bound to this layout; each setter selects a child by its looked-up id and loads the
     * image into it, so every child must carry the id it is later looked up by.
     */
    private AQuery query;

    private ImageView iconImage;

    /**
     * Last value given to setHeight, in pixels; it is read only there to compute the text scale.
     */
    private int height;

    public TextView titleView;

    public TextView subtitleView;

    public TextView closeView;

    public ImageView bigImage;

    private ImageView logoImage;

    public AdNativeBanner(Context context) {
        super(context);
        // A failure in initViews is only printed, so a failed id lookup leaves the later children
        // and query unset; the setters' null checks and try blocks cover that case.
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public AdNativeBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdNativeBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdNativeBanner(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new translucent oval on each call, used as the close glyph's round background.
     */
    private GradientDrawable getDrawable() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(Color.parseColor("#80000000"));
        gd.setCornerRadius(dpToPx(getContext(), 9));
        return gd;
    }

    // Looks up a view id resource by its name at runtime
    private int getResId(String name) throws IllegalAccessException, NoSuchFieldException {
        return ResourceFinder.getInstance(getContext()).getIdRes(name);
    }

    private void initViews() throws IllegalAccessException, NoSuchFieldException {
        bigImage = new ImageView(getContext());
        // The full-size image fills the banner behind the other children and stays GONE until a
        // setBigImage overload reveals it.
        bigImage.setId(getResId("n3_img1"));
        bigImage.setScaleType(ImageView.ScaleType.FIT_START);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(bigImage, params);
        bigImage.setVisibility(GONE);
        iconImage = new ImageView(getContext());
        // This id anchors the title and subtitle layout rules below, and setImages finds the icon
        // by the same name, so all these names must match.
        iconImage.setId(getResId("n1_t2_img"));
        iconImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Example: at density 2.0 the margin is 20px and the icon is 80px square.
        int margin = dpToPx(getContext(), 10);
        int imgSize = dpToPx(getContext(), 40);
        params = new LayoutParams(imgSize, imgSize);
        params.leftMargin = margin;
        params.addRule(CENTER_VERTICAL);
        params.addRule(ALIGN_PARENT_LEFT);
        addView(iconImage, params);
        // INVISIBLE rather than GONE keeps the icon's space, so the title and subtitle stay placed
        // to its right before any image arrives.
        iconImage.setVisibility(INVISIBLE);

        closeView = new TextView(getContext());
        closeView.setId(getResId("n1_t2_btn"));
        closeView.setTextColor(Color.parseColor("#99ffffff"));
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        closeView.setText("✕");
        closeView.setGravity(Gravity.CENTER);
        // setBackground exists only from API 16; older versions fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            closeView.setBackground(getDrawable());
        } else {
            closeView.setBackgroundDrawable(getDrawable());
        }
        int closeSize = dpToPx(getContext(), 18);
        int closeMargin = dpToPx(getContext(), 4);
        // The close glyph is an 18dp square, inset 4dp from the top-left corner.
        params = new LayoutParams(closeSize, closeSize);
        params.setMargins(closeMargin, closeMargin, 0, 0);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_LEFT);
        addView(closeView, params);

        titleView = new TextView(getContext());
        titleView.setId(getResId("n1_t2_title"));
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setSingleLine(true);
        // A marquee with repeat limit -1 scrolls without end, but only while the view is selected;
        // setTitle selects it.
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleView.setMarqueeRepeatLimit(-1);
        titleView.setHorizontallyScrolling(true);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title's top lines up with the icon's top and the subtitle's bottom with the icon's
        // bottom, so both sit within the icon's height.
        params.addRule(ALIGN_TOP, getResId("n1_t2_img"));
        params.addRule(RIGHT_OF, getResId("n1_t2_img"));
        params.setMargins(margin, 0, margin, 0);
        addView(titleView, params);
        titleView.setVisibility(INVISIBLE);

        subtitleView = new TextView(getContext());
        subtitleView.setId(getResId("n1_t2_desc"));
        subtitleView.setTextColor(Color.WHITE);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        subtitleView.setSingleLine(true);
        subtitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        subtitleView.setMarqueeRepeatLimit(-1);
        subtitleView.setHorizontallyScrolling(true);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RIGHT_OF, getResId("n1_t2_img"));
        params.addRule(ALIGN_BOTTOM, getResId("n1_t2_img"));
        params.setMargins(margin, 0, margin, 0);
        addView(subtitleView, params);
        subtitleView.setVisibility(INVISIBLE);

        logoImage = new ImageView(getContext());
        logoImage.setId(getResId("n2_t2_img"));
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The logo wraps its content at the bottom-right corner; only the Bitmap setter later
        // fixes it to 20dp.
        params.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        params.addRule(ALIGN_PARENT_RIGHT, TRUE);
        addView(logoImage, params);
        logoImage.setVisibility(INVISIBLE);
        // query is created last, so it is set only when every id lookup above succeeded.
        query = new AQuery(this);
    }

    @Override
    public void setText(String value) {
        // Text goes to the subtitle; selecting it starts the marquee configured in initViews.
        if (subtitleView != null) {
            subtitleView.setText(value);
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setSelected(true);
        }
    }

    @Override
    public void setImages(List<String> value) {
        try {
            // Only the first URL is used. It loads into the icon with AQuery's memory cache off
            // and file cache on; an empty or null list throws inside the try and leaves the icon
            // hidden.
            query.id(getResId("n1_t2_img")).image(value.get(0), false, true);
            if (iconImage != null) {
                iconImage.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTitle(String value) {
        if (titleView != null) {
            titleView.setText(value);
            titleView.setVisibility(VISIBLE);
            titleView.setSelected(true);
        }
    }

    /**
     * This overload takes a drawable resource id instead of a URL and loads it into the full-size
     * image.
     */
    public void setBigImage(int id) {
        try {
            (query.id(getResId("n3_img1"))).image(id);
            if (bigImage != null) {
                bigImage.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setBigImage(String url) {
        try {
            query.id(getResId("n3_img1")).image(url, false, true);
            if (bigImage != null) {
                bigImage.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMediaImage(String path) {

    }


    @Override
    public void setLogoImage(Bitmap bmp) {
        try {
            query.id(getResId("n2_t2_img")).image(bmp);

            if (logoImage != null) {
                logoImage.setVisibility(VISIBLE);
                // The cast holds because initViews added the logo with RelativeLayout params.
                // Bitmap logos become a 20dp square, while the path overload keeps the
                // wrap-content size.
                RelativeLayout.LayoutParams params = (LayoutParams) logoImage.getLayoutParams();
                int logoSize = DensityUtil.dpToPx(getContext(), 20);
                params.width = logoSize;
                params.height = logoSize;
                logoImage.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void setLogoImage(String path) {
        try {
            query.id(getResId("n2_t2_img")).image(path, false, true);

            if (logoImage != null) {
                logoImage.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Resizes the icon to the banner height and scales the texts relative to a 50dp banner
    public void setHeight(int height) {
        this.height = height;

        RelativeLayout.LayoutParams params = (LayoutParams) iconImage.getLayoutParams();
        // The icon side is the height minus 10dp. Example at density 2.0 with height 120px: 120 -
        // 20 = 100px square.
        params.width = height - dpToPx(getContext(), 10);
        params.height = params.width;
        iconImage.setLayoutParams(params);

        // The scale is 1.0 at a 50dp banner. In the same example 120 / 100 = 1.2, giving an 18sp
        // title and a 15.6sp subtitle. This replaces any size set earlier by the font-size
        // setters.
        float scale = (float) this.height / (float) dpToPx(getContext(), 50);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15 * scale);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13 * scale);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 9dp at density 1.5 is 13.5 + 0.5 =
     * 14px.
     */
    private static int dpToPx(Context c, float value) {
        float scale = c.getResources().getDisplayMetrics().density;
        return (int) ((value * scale) + 0.5f);
    }

    public void setTitleColor(String color) {
        if (titleView != null) {
            // Color.parseColor throws on strings it cannot parse; the exception is swallowed, so
            // the previous color stays.
            try {
                titleView.setTextColor(Color.parseColor(color));
            } catch (Exception e) {
            }
        }
    }

    public void setSubtitleColor(String color) {
        if (subtitleView != null) {
            try {
                subtitleView.setTextColor(Color.parseColor(color));
            } catch (Exception e) {
            }
        }
    }

    /**
     * The size is in sp; a later setHeight call replaces it with its own scaled default.
     */
    public void setTitleFontSize(float size) {
        if (titleView != null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public void setSubtitleFontSize(float size) {
        if (subtitleView != null) {
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }


}
