package com.qihoo.gamecenter.sdk.support.netdiagnose.dns;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/** A question entry: name, type and class (RFC 1035 4.1.2). */
public class DnsQuestion {
	public String name;
	public DnsConstants.RecordType type;
	public DnsConstants.RecordClass recordClass;

	public static DnsQuestion parse(DataInputStream dis, byte[] data) throws IOException {
		DnsQuestion question = new DnsQuestion();
		question.name = DnsRecord.readName(dis, data);
		question.type = DnsConstants.RecordType.of(dis.readUnsignedShort());
		question.recordClass = DnsConstants.RecordClass.of(dis.readUnsignedShort());
		return question;
	}

	public static DnsQuestion create(String host, DnsConstants.RecordType type, DnsConstants.RecordClass recordClass) {
		DnsQuestion question = new DnsQuestion();
		question.name = host;
		question.type = type;
		question.recordClass = recordClass;
		return question;
	}

	public void writeTo(DataOutputStream dos) {
		try {
			DnsRecord.writeName(dos, name);
			dos.writeShort(type.value);
			dos.writeShort(recordClass.value);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String toSummary() {
		return "QUESTION: " + name + " " + type + "\n";
	}

	public String toDisplayString() {
		return "NAME: " + name + "\nTYPE: " + type + "\nCLASS: " + recordClass + "\n";
	}
}
