package com.qihoo.net.http.multipart.content;

import com.qihoo.antiaddiction.http.multipart.FileBody;

import java.io.File;

/** The name the game-centre SDK uses for FileBody. */
public class FilePart extends FileBody {
	public FilePart(File file, String mimeType) {
		super(file, mimeType);
	}
}
