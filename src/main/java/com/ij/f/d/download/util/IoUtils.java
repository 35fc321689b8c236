package com.ij.f.d.download.util;

import java.io.Closeable;

public final class IoUtils {
    /** Closes each non-null stream, ignoring errors. */
    public static void close(Closeable... closeables) {
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
