package com.zentero.framework.http;

import java.io.File;
import java.util.LinkedHashMap;

/** A request's form fields, and the files that make it a multipart body. */
public class RequestParams {

	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void put(String key, File file) {
		files.put(key, file);
	}

	public LinkedHashMap<String, String> getParams() {
		return params;
	}

	LinkedHashMap<String, File> getFiles() {
		return files;
	}
}
