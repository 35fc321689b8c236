package com.qihoo.gamecenter.sdk.support.netdiagnose.dns;

public class DnsConstants {

	public enum RecordType {
		A(1), NS(2), CNAME(5), SOA(6), PTR(12), MX(15), TXT(16), AAAA(28), UNKNOWN(0);

		public final int value;

		RecordType(int value) {
			this.value = value;
		}

		public static RecordType of(int value) {
			for (RecordType type : values()) {
				if (type.value == value) {
					return type;
				}
			}
			return UNKNOWN;
		}
	}

	public enum RecordClass {
		emIn(1), emCs(2), emCh(3), emHs(4), emUnknown(0);

		public final int value;

		RecordClass(int value) {
			this.value = value;
		}

		public static RecordClass of(int value) {
			for (RecordClass cls : values()) {
				if (cls.value == value) {
					return cls;
				}
			}
			return emUnknown;
		}
	}
}
