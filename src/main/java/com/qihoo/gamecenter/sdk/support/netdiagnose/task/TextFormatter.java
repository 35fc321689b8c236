package com.qihoo.gamecenter.sdk.support.netdiagnose.task;

/** Indents report text: each line starts with two spaces per level. */
public class TextFormatter {

	public static String format(String text, int level) {
		StringBuilder pad = new StringBuilder();
		for (int i = 0; i < level; i++) {
			pad.append("  ");
		}
		return pad + String.valueOf(text).replaceAll("\n(?!$)", "\n" + pad);
	}

	public static String indent(String text, int level) {
		return format(text, level);
	}
}
