package com.peldenex.sdk.abfcore.core.video.nativevideo;

import com.peldenex.sdk.abfcore.core.widget.event.WidgetEvent;

public interface NativeVideoAdListener extends NativeVideoListener {
    void onWidgetEvent(WidgetEvent event, String info);
}
