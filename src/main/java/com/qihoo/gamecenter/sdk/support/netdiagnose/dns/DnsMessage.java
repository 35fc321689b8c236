/*
 * Holds a DNS message as a header plus question, answer, authority and additional sections, and
 * converts it between wire bytes and readable text. load reads the header first, then uses its
 * four counts to read that many entries into each list in wire order. writeTo emits the same
 * sections in the same order, so a loaded message serialises back in the layout it was read in.
 * newQuery builds an outgoing query through addQuestion, and the valid flag reports whether
 * loading or building completed.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.dns;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.netdiagnose.task.TextFormatter;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

public class DnsMessage
{

    public DnsHeader header;
    /**
     * Stays false from construction until load has parsed every section or addQuestion has built a
     * query; a failed load leaves it false.
     */
    public boolean valid;
    public ArrayList<DnsQuestion> questions;
    public ArrayList<DnsRecord> answers;
    public ArrayList<DnsRecord> authorities;
    public ArrayList<DnsRecord> additionals;

    /**
     * Never returns null: on malformed input the returned message has valid false and keeps
     * whatever sections were read before the error.
     */
    public static DnsMessage parse(byte[] data, int offset, int len)
    {
        DnsMessage dnsMessage = new DnsMessage();
        dnsMessage.load(data, offset, len);
        return dnsMessage;
    }

    public static DnsMessage newQuery(int id, String host, DnsConstants.RecordType recordType)
    {
        DnsMessage dnsMessage = new DnsMessage();
        dnsMessage.addQuestion(id, host, recordType);
        return dnsMessage;
    }

    public DnsMessage()
    {
        valid = false;
        questions = new ArrayList<>();
        answers = new ArrayList<>();
        authorities = new ArrayList<>();
        additionals = new ArrayList<>();
    }

    /**
     * Appends to the existing lists rather than clearing them, so calling load twice on one
     * instance accumulates entries from both buffers.
     */
    public void load(byte[] data, int offset, int len)
    {
        DataInputStream dis = null;
        try
        {
            dis = new DataInputStream(new ByteArrayInputStream(data, offset, len));
            // The section parsers receive the whole array as well as the stream bounded to offset
            // and len.
            header = DnsHeader.parse(dis, data);
            // The header's counts alone decide how many entries are read; if any parser throws
            // partway, the catch below leaves valid false with the lists partly filled.
            for (int i = 0; i < header.questionCount; i++)
            {
                DnsQuestion dnsQuestion = DnsQuestion.parse(dis, data);
                questions.add(dnsQuestion);
            }
            for (int i = 0; i < header.answerCount; i++)
            {
                DnsRecord dnsRecord = DnsRecord.parse(dis, data);
                answers.add(dnsRecord);
            }
            for (int i = 0; i < header.authorityCount; i++)
            {
                DnsRecord dnsRecord = DnsRecord.parse(dis, data);
                authorities.add(dnsRecord);
            }
            for (int i = 0; i < header.additionalCount; i++)
            {
                DnsRecord dnsRecord = DnsRecord.parse(dis, data);
                additionals.add(dnsRecord);
            }
            valid = true;
        }
        catch (Throwable t)
        {
            // Any Throwable, including runtime errors from the parsers, is logged and swallowed,
            // so callers must check valid instead of expecting an exception.
            t.printStackTrace();
            Log2.error("DNSMessage", "load error: ", t);
        }
        finally
        {
            if (dis != null)
            {
                try
                {
                    dis.close();
                }
                catch (Throwable t)
                {

                }
            }
        }
    }

    /**
     * Returns an empty string when no header is set. For a response (qr not 0) it omits the
     * questions and lists records under ANSWER, AUTH and ADD labels, skipping any record whose
     * summary is empty.
     */
    public String toSummary()
    {
        StringBuilder builder = new StringBuilder();
        if (header == null)
        {
            return builder.toString();
        }
        builder.append(header.toSummary());
        // a query message only lists its questions
        if (header.flags.qr == 0)
        {
            for (DnsQuestion question : questions)
            {
                builder.append(question.toSummary());
            }
        }
        else
        {
            for (DnsRecord dnsRecord: answers)
            {
                String answerInfo = dnsRecord.toSummary();
                if (!TextUtils.isEmpty(answerInfo)) {
                    builder.append("ANSWER: \n");
                    builder.append(TextFormatter.indent(answerInfo, 1));
                }
            }
            for (DnsRecord dnsRecord: authorities)
            {
                String authInfo = dnsRecord.toSummary();
                if (!TextUtils.isEmpty(authInfo)) {
                    builder.append("AUTH: \n");
                    builder.append(TextFormatter.indent(authInfo, 1));
                }
            }
            for (DnsRecord dnsRecord: additionals)
            {
                String addInfo = dnsRecord.toSummary();
                if (!TextUtils.isEmpty(addInfo)) {
                    builder.append("ADD: \n");
                    builder.append(TextFormatter.indent(addInfo, 1));
                }
            }
        }
        return builder.toString();
    }

    /**
     * Unlike toSummary, renders every section regardless of qr and prints an empty header block
     * when header is null. Entries are numbered from 1 within each section, e.g. two answers
     * become Answer Section 1 and Answer Section 2.
     */
    public String toDisplayString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("VALID: ").append(valid).append("\n");
        int idx = 1;
        builder.append("header: \n");
        String h = header != null ? header.toDisplayString() : "";
        builder.append(TextFormatter.indent(h, 1)).append("\n");
        for (DnsQuestion question : questions)
        {
            builder.append("Question Section ").append(idx++).append(" :\n");
            String q = question.toDisplayString();
            builder.append(TextFormatter.indent(q, 1));
        }
        builder.append("\n");
        idx = 1;
        for (DnsRecord record : answers)
        {
            builder.append("Answer Section ").append(idx++).append(" :\n");
            String a = record.toDisplayString();
            builder.append(TextFormatter.indent(a, 1));
        }
        builder.append("\n");
        idx = 1;
        for (DnsRecord record : authorities)
        {
            builder.append("Authority Record ").append(idx++).append(" :\n");
            String a = record.toDisplayString();
            builder.append(TextFormatter.indent(a, 1));
        }
        builder.append("\n");
        idx = 1;
        for (DnsRecord record : additionals)
        {
            builder.append("Additional Record: ").append(idx++).append(" :\n");
            String a = record.toDisplayString();
            builder.append(TextFormatter.indent(a, 1));
        }
        builder.append("\n");
        return builder.toString();
    }

    /**
     * Each call rebuilds the header with the given id while the question is appended to the list.
     * The question always uses class IN, and valid is set before the header and question are
     * created.
     */
    public void addQuestion(int id, String host, DnsConstants.RecordType qType)
    {
        valid = true;
        header = DnsHeader.create(id, 1);
        DnsQuestion question = DnsQuestion.create(host, qType, DnsConstants.RecordClass.emIn);
        questions.add(question);
    }

    /**
     * Returns null instead of throwing if serialisation fails, for example when header is still
     * null because neither load nor addQuestion ran.
     */
    public byte[] toBytes()
    {
        DataOutputStream dos = null;
        byte[] bytes = null;
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            writeTo(dos);
            bytes = baos.toByteArray();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            Log2.error("DNSMessage", "toBytes error: ", t);
        }
        finally
        {
            if (dos != null)
            {
                try
                {
                    dos.close();
                }
                catch (Throwable t)
                {

                }
            }
        }
        return bytes;
    }

    /**
     * Writes the sections in the same order load reads them; it needs header to be set and lets
     * any exception propagate to toBytes.
     */
    private void writeTo(DataOutputStream dos)
    {
        header.writeTo(dos);
        for (DnsQuestion question : questions)
        {
            question.writeTo(dos);
        }
        for (DnsRecord record : answers)
        {
            record.writeTo(dos);
        }
        for (DnsRecord record : authorities)
        {
            record.writeTo(dos);
        }
        for (DnsRecord record : additionals)
        {
            record.writeTo(dos);
        }
    }
}
