package com.qihoo.gamecenter.sdk.pay.res;

/**
 * Ids of the pay screens' packed images, found by name ("bank_icon_" + bank code). The packed
 * asset and its ids are not in the first commit, so no bank has an icon id of its own here.
 */
public class GSR {
}
