/*
 * Initialises the messaging SDK with the app package name and the configured bid, and turns the
 * SDK's debug mode on. It returns early when the switch lookup gives false or the bid is empty.
 * Any exception from initialisation is printed rather than thrown.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.cloudplay.messagesdk.MessageSDK;

public class MessageManager {

    public static void initMessageSdk(Context context){
        if (!SwitchUtils.getBoolean("",true)) {
            return;//true才往下执行
        }
        String packageName = AppInfo.getPackageName(context);
        String bid = ServerConfig.getBid(context);
        if(TextUtils.isEmpty(bid)){
            TestLog.log("BID不能为空，请检查配置信息是否错误");
            return;
        }
        try {
            TestLog.log("MessageSDK.init(pkgname,bid):pkg="+packageName+",bid="+bid);
            MessageSDK.init(packageName,bid).setDebug(true);
            TestLog.log("MessageSDK.init(pkgname,bid) end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
