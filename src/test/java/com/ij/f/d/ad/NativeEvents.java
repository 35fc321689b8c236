package com.ij.f.d.ad;

import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

/** Records a native ad load: the ads, or the no-ad error; any other error fails the test. */
class NativeEvents implements FADNativeListener {
    final List<FADNativeDataRef> loaded = new ArrayList<>();
    FADError noAd;

    @Override
    public void onADLoaded(List<FADNativeDataRef> ads) {
        loaded.addAll(ads);
    }

    @Override
    public void onADError(FADNativeDataRef ad, FADError error) {
        fail(error.getErrorMsg());
    }

    @Override
    public void onNoAD(FADError error) {
        noAd = error;
    }
}
