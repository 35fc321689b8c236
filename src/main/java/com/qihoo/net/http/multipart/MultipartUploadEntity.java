package com.qihoo.net.http.multipart;

import com.qihoo.antiaddiction.http.multipart.ContentPart;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.AbstractContentBody;

/** A multipart/form-data request body (httpmime's) made of ContentParts. */
public class MultipartUploadEntity extends MultipartEntity {
	public void addPart(String name, final ContentPart part) {
		addPart(name, new AbstractContentBody(ContentType.create(part.getMimeType(), part.getCharset())) {
			@Override
			public String getFilename() {
				return part.getFileName();
			}

			@Override
			public void writeTo(OutputStream out) throws IOException {
				part.writeTo(out);
			}

			@Override
			public String getTransferEncoding() {
				return part.getTransferEncoding();
			}

			@Override
			public long getContentLength() {
				return part.getContentLength();
			}
		});
	}
}
