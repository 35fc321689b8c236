package com.calvoria.ij.h;

public interface ADRewardListener extends ADListener {
    void onReward();
}
