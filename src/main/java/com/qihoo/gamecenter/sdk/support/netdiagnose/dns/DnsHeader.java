package com.qihoo.gamecenter.sdk.support.netdiagnose.dns;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/** The 12-byte header of a DNS message (RFC 1035 4.1.1). */
public class DnsHeader {

	public static class Flags {
		public int qr;
		public int opcode;
		public int aa;
		public int tc;
		public int rd;
		public int ra;
		public int rcode;

		int toShort() {
			return (qr << 15) | (opcode << 11) | (aa << 10) | (tc << 9) | (rd << 8) | (ra << 7) | rcode;
		}

		static Flags of(int bits) {
			Flags flags = new Flags();
			flags.qr = (bits >> 15) & 1;
			flags.opcode = (bits >> 11) & 0xf;
			flags.aa = (bits >> 10) & 1;
			flags.tc = (bits >> 9) & 1;
			flags.rd = (bits >> 8) & 1;
			flags.ra = (bits >> 7) & 1;
			flags.rcode = bits & 0xf;
			return flags;
		}
	}

	public int id;
	public Flags flags = new Flags();
	public int questionCount;
	public int answerCount;
	public int authorityCount;
	public int additionalCount;

	public static DnsHeader parse(DataInputStream dis, byte[] data) throws IOException {
		DnsHeader header = new DnsHeader();
		header.id = dis.readUnsignedShort();
		header.flags = Flags.of(dis.readUnsignedShort());
		header.questionCount = dis.readUnsignedShort();
		header.answerCount = dis.readUnsignedShort();
		header.authorityCount = dis.readUnsignedShort();
		header.additionalCount = dis.readUnsignedShort();
		return header;
	}

	/** A standard query header asking for recursion. */
	public static DnsHeader create(int id, int questionCount) {
		DnsHeader header = new DnsHeader();
		header.id = id;
		header.flags.rd = 1;
		header.questionCount = questionCount;
		return header;
	}

	public void writeTo(DataOutputStream dos) {
		try {
			dos.writeShort(id);
			dos.writeShort(flags.toShort());
			dos.writeShort(questionCount);
			dos.writeShort(answerCount);
			dos.writeShort(authorityCount);
			dos.writeShort(additionalCount);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String toSummary() {
		return (flags.qr == 0 ? "QUERY" : "RESPONSE") + " id=" + id + " rcode=" + flags.rcode + "\n";
	}

	public String toDisplayString() {
		return "ID: " + id + "\nQR: " + flags.qr + " OPCODE: " + flags.opcode + " AA: " + flags.aa + " TC: " + flags.tc
				+ " RD: " + flags.rd + " RA: " + flags.ra + " RCODE: " + flags.rcode + "\nQDCOUNT: " + questionCount
				+ " ANCOUNT: " + answerCount + " NSCOUNT: " + authorityCount + " ARCOUNT: " + additionalCount + "\n";
	}
}
