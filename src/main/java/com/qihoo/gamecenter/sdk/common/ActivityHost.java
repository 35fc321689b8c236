package com.qihoo.gamecenter.sdk.common;

/** The SDK's container activity (or a control shown in it), as the handlers receive it. */
public interface ActivityHost {
}
