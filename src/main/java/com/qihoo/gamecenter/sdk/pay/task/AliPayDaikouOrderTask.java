package com.qihoo.gamecenter.sdk.pay.task;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.pay.alipay.OrderTask;

import java.util.Map;
import java.util.TreeMap;

/** The Alipay withholding order: bank code ZFB_DAIKOU, whether to sign, and the caller's extra. */
public class AliPayDaikouOrderTask {
    private final Activity activity;
    private final Intent intent;
    private final boolean signFlag;
    private final String extraParam;

    public AliPayDaikouOrderTask(Activity activity, Intent intent, boolean signFlag, String extraParam) {
        this.activity = activity;
        this.intent = intent;
        this.signFlag = signFlag;
        this.extraParam = extraParam;
    }

    public void request(CancelableCallback callback, String extraParam) {
        Map<String, String> extra = new TreeMap<String, String>();
        extra.put("need_sign", signFlag ? "1" : "0");
        extra.put("extra_param", extraParam != null ? extraParam : this.extraParam);
        new OrderTask(activity, callback).execute(OrderParams.url(activity, intent, "ZFB_DAIKOU", extra));
    }
}
