package com.qihoo.apksign;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Reads an APK's v2 signing block (the "APK Sig Block 42" before the central directory). */
public class ApkSignatureChecker {
	private static final long MAGIC_LO = 0x20676953204b5041L;
	private static final long MAGIC_HI = 0x3234206b636f6c42L;
	/** The id-value pair that holds the channel name in the signing block. */
	private static final int CHANNEL_ID = 0x71777777;

	/** The signing block's pairs (without their size fields), or null when the APK has none. */
	private static ByteBuffer readBlock(String path) {
		try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
			long len = f.length();
			for (long eocd = len - 22; eocd >= Math.max(0, len - 22 - 0xffff); eocd--) {
				f.seek(eocd);
				if (Integer.reverseBytes(f.readInt()) != 0x06054b50) {
					continue;
				}
				f.seek(eocd + 16);
				long cd = Integer.reverseBytes(f.readInt()) & 0xffffffffL;
				if (cd < 32) {
					return null;
				}
				ByteBuffer footer = read(f, cd - 24, 24);
				long size = footer.getLong();
				if (footer.getLong() != MAGIC_LO || footer.getLong() != MAGIC_HI || size < 24 || size > cd - 8) {
					return null;
				}
				ByteBuffer block = read(f, cd - size - 8, (int) size + 8);
				if (block.getLong() != size) {
					return null;
				}
				block.limit(block.capacity() - 24);
				return block.slice().order(ByteOrder.LITTLE_ENDIAN);
			}
		} catch (Exception ignored) {
		}
		return null;
	}

	private static ByteBuffer read(RandomAccessFile f, long offset, int size) throws java.io.IOException {
		byte[] bytes = new byte[size];
		f.seek(offset);
		f.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] findValue(ByteBuffer pairs, int id) {
		while (pairs != null && pairs.remaining() >= 12) {
			long pairLen = pairs.getLong();
			if (pairLen < 4 || pairLen > pairs.remaining()) {
				return null;
			}
			int pairId = pairs.getInt();
			byte[] value = new byte[(int) pairLen - 4];
			pairs.get(value);
			if (pairId == id) {
				return value;
			}
		}
		return null;
	}

	public static boolean hasV2SigningBlock(String path) {
		return readBlock(path) != null;
	}

	/** The channel written into the signing block, or null. */
	public static String readChannel(String path) {
		byte[] value = findValue(readBlock(path), CHANNEL_ID);
		return value == null ? null : new String(value);
	}

	/** Whether the block holds the v2 signature (id 0x7109871a) and its pairs are well formed. */
	public static boolean checkV2SigningBlock(String path) {
		return findValue(readBlock(path), 0x7109871a) != null;
	}
}
