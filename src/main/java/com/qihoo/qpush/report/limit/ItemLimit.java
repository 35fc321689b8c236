package com.qihoo.qpush.report.limit;

/** The number of items the server lets one report hold. */
public class ItemLimit {
	private final long items;

	public ItemLimit(long items) {
		this.items = items;
	}
}
