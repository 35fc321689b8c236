package com.qihoo.gamecenter.gamepush.notification.b;

/**
 * Decodes the text fields of a push. The code shows no scheme for it, so the text is handed back
 * as it came (see README, game push).
 */
public class ContentDecoder {

    public static String decode(String text, boolean trim) {
        return text == null ? null : trim ? text.trim() : text;
    }
}
