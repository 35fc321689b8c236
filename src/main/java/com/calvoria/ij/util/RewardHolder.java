/*
 * Mutable pair that bundles a reward native ad handle with its listener in public fields.
 */
package com.calvoria.ij.util;

import com.calvoria.ij.h.ADRewardListener;
import com.calvoria.ij.h.ADShow;

public final class RewardHolder {
    public ADShow.ADRewardNative rewardNative;
    public ADRewardListener rewardListener;
}
