package com.qihoo.gamecenter.sdk.login.plugin.task;

import com.qihoo.gamecenter.sdk.common.ModuleHandlers;

/** The login without UI (function code 257 through execute). The first commit says nothing of what it does: it has no behaviour. */
public class LoginTask implements ModuleHandlers.ExecuteHandler {
}
