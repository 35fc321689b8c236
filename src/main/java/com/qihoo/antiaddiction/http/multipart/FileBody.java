/*
 * Supplies a file's bytes as one part of a multipart body, together with a part file name, a MIME
 * type and an optional charset. The name defaults to the file's own name when none is given. The
 * content is streamed from disk on each writeTo call.
 */
package com.qihoo.antiaddiction.http.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileBody extends ContentPart {
	private final File file;
	private final String charset;
	private final String fileName;
	
	public FileBody(File file, String fileName, String mimeType, String charset) {
		super(mimeType);
		
		if (file == null)
			throw new IllegalArgumentException("File may not be null");
		this.file = file;
		if (fileName != null) {
			this.fileName = fileName;
		} else {
			this.fileName = file.getName();
		}

		this.charset = charset;
	}

	public FileBody(File file, String mimeType, String charset) {
		this(file, (String) null, mimeType, charset);
    }

	public FileBody(File file, String mimeType) {
		this(file, mimeType, (String) null);
    }

	@Override
	public void writeTo(OutputStream out) throws IOException {
		if (out == null)
			throw new IllegalArgumentException("Output stream may not be null");
		
		// Copies in 4096-byte chunks and then flushes. The input is closed in finally even when a
		// write throws, but the output stream is left open for the caller.
		InputStream in = new FileInputStream(this.file);
		
		try {
			byte[] tmp = new byte[4096];
			
			int l;
			
			while( (l = in.read(tmp)) != -1 ) {
				out.write(tmp, 0, l);
			}
			
			out.flush();
		} finally {
			in.close();
		}
	}

	@Override
	public String getCharset() {

		return this.charset;
	}

	@Override
	public long getContentLength() {
		// Read from disk at call time, so it is 0 for a missing file and can differ from what
		// writeTo streams later if the file changes.
		return this.file.length();
	}

	@Override
	public String getFileName() {
		return this.fileName;
	}

	@Override
    public String getTransferEncoding() {
        return "binary";
    }

}
