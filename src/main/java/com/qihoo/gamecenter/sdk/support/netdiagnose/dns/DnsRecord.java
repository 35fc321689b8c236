package com.qihoo.gamecenter.sdk.support.netdiagnose.dns;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;

/** A resource record (RFC 1035 4.1.3); A, AAAA, CNAME, NS and PTR data are shown readable. */
public class DnsRecord {
	public String name;
	public DnsConstants.RecordType type;
	public DnsConstants.RecordClass recordClass;
	public long ttl;
	public byte[] rdata;
	public String value;

	public static DnsRecord parse(DataInputStream dis, byte[] data) throws IOException {
		DnsRecord record = new DnsRecord();
		record.name = readName(dis, data);
		record.type = DnsConstants.RecordType.of(dis.readUnsignedShort());
		record.recordClass = DnsConstants.RecordClass.of(dis.readUnsignedShort());
		record.ttl = dis.readInt() & 0xffffffffL;
		record.rdata = new byte[dis.readUnsignedShort()];
		int offset = data.length - dis.available();
		dis.readFully(record.rdata);
		switch (record.type) {
			case A:
			case AAAA:
				record.value = InetAddress.getByAddress(record.rdata).getHostAddress();
				break;
			case CNAME:
			case NS:
			case PTR:
				record.value = readName(new DataInputStream(new ByteArrayInputStream(data, offset, record.rdata.length)), data);
				break;
			default:
				record.value = record.rdata.length + " bytes";
		}
		return record;
	}

	/** Reads a name of labels, following compression pointers into the whole message. */
	static String readName(DataInputStream dis, byte[] data) throws IOException {
		StringBuilder name = new StringBuilder();
		int len;
		while ((len = dis.readUnsignedByte()) != 0) {
			if ((len & 0xc0) == 0xc0) {
				int pointer = ((len & 0x3f) << 8) | dis.readUnsignedByte();
				String rest = readName(new DataInputStream(new ByteArrayInputStream(data, pointer, data.length - pointer)), data);
				return name.append(rest).toString();
			}
			byte[] label = new byte[len];
			dis.readFully(label);
			name.append(new String(label, "US-ASCII")).append('.');
		}
		return name.toString();
	}

	static void writeName(DataOutputStream dos, String name) throws IOException {
		for (String label : name.split("\\.")) {
			if (!label.isEmpty()) {
				dos.writeByte(label.length());
				dos.writeBytes(label);
			}
		}
		dos.writeByte(0);
	}

	public void writeTo(DataOutputStream dos) {
		try {
			writeName(dos, name);
			dos.writeShort(type.value);
			dos.writeShort(recordClass.value);
			dos.writeInt((int) ttl);
			dos.writeShort(rdata.length);
			dos.write(rdata);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String toSummary() {
		return name + " " + type + " " + value + "\n";
	}

	public String toDisplayString() {
		return "NAME: " + name + "\nTYPE: " + type + "\nCLASS: " + recordClass + "\nTTL: " + ttl + "\nDATA: " + value + "\n";
	}
}
