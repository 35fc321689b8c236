package com.ij.f.d.ad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The video surface of the reward video page.
 */
public class SafeTextureView extends TextureView {
    public SafeTextureView(Context context) {
        super(context);
    }

    public SafeTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
