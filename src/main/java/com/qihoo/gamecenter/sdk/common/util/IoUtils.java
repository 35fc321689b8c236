package com.qihoo.gamecenter.sdk.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class IoUtils {
	/** Closes quietly; null is ignored. */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}

	public static void write(String message, OutputStream out) throws IOException {
		out.write(message.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}
}
