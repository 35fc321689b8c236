/*
 * Lists the setters a native ad layout implements, so callers can fill its title, text, icons,
 * logo, big image and media.
 */
package com.calvoria.ij.v.view;

import android.graphics.Bitmap;

import java.util.List;

public interface NativeAdView {
    public void setImages(List<String> urls);
    public void setText(String text);
    public void setTitle(String text);
    public void setLogoImage(Bitmap bmp);
    public void setLogoImage(String path);
    public void setBigImage(String path);
    public void setMediaImage(String path);
}
