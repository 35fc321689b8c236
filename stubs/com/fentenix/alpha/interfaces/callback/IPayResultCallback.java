package com.fentenix.alpha.interfaces.callback;

/** The outside FenteNix (iPay) payment SDK's result callback; code 0 is paid. */
public interface IPayResultCallback {
    void onPayResult(int resultCode, String signValue, String resultInfo);
}
