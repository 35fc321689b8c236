package com.calvoria.ij.h;

public interface ADSplashListener {
    void onSuccess();

    void onError(ADError error);

    void onDismissed();

    void onClicked();

    void onTick(long millisUntilFinished);
}
