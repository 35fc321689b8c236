package com.qihoo.gamecenter.sdk.pay.task;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.pay.alipay.OrderTask;

/** The Q-coin order: bank code 360bi. */
public class QcoinOrderTask {
    private final Activity activity;
    private final Intent intent;

    public QcoinOrderTask(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public void request(CancelableCallback callback) {
        new OrderTask(activity, callback).execute(OrderParams.url(activity, intent, "360bi", null));
    }
}
