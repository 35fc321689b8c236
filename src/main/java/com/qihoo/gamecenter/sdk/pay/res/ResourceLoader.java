package com.qihoo.gamecenter.sdk.pay.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** The pay screens' packed images: {@link com.zentero.qcoinpay.image.ResourceLoader}, same ids. */
public class ResourceLoader {
    private final com.zentero.qcoinpay.image.ResourceLoader loader;

    private ResourceLoader(com.zentero.qcoinpay.image.ResourceLoader loader) {
        this.loader = loader;
    }

    public static ResourceLoader getInstance(Context context) {
        return new ResourceLoader(com.zentero.qcoinpay.image.ResourceLoader.getInstance(context));
    }

    public Drawable getDrawable(int resId) {
        return loader.loadDrawable(resId);
    }
}
