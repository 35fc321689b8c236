package com.qihoo.antiaddiction.http.multipart;

import java.io.IOException;
import java.io.OutputStream;

/** One part of a multipart body: its MIME type, and the content it writes. */
public abstract class ContentPart {
	private final String mimeType;

	public ContentPart(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getMimeType() {
		return mimeType;
	}

	public abstract void writeTo(OutputStream out) throws IOException;

	public abstract String getCharset();

	public abstract long getContentLength();

	public abstract String getFileName();

	public abstract String getTransferEncoding();
}
