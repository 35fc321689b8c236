package com.qihoo.qpush.report.storage;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/** The file under a LineFile. */
public class RandomAccessLog extends RandomAccessFile {
	public RandomAccessLog(String name, String mode) throws FileNotFoundException {
		super(name, mode);
	}
}
