package com.qihoo.gamecenter.sdk.pay.view;

import java.util.ArrayList;

/**
 * The pay screen's state that the pay channels share: the order ids of the WeChat web pay (B)
 * and of the Pribetra WeChat pay (C), whose results come back outside the channel, and whether an
 * Alipay withholding sign has left for the wallet.
 */
public class APayContainer {
    public static String B;
    public static String C;
    private boolean signing;

    public interface Callback {
        void onResult(ArrayList coupons);
    }

    public void setSigning(boolean signing) {
        this.signing = signing;
    }

    public boolean isSigning() {
        return signing;
    }
}
