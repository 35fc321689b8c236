package com.zentero.framework.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import com.zentero.framework.Logger;

/**
 * 实现Multipart HTTP请求的RequestEntity对象.
 */
class MultipartEntity implements HttpEntity {

    static final String CONTENT_TYPE_OCTET = "application/octet-stream";

    private static final String LOG_TAG = "HttpMultipartEntity";

    private static final byte[] CRLF = "\r\n".getBytes();

    private static final byte[] TRANSFER_ENCODING_8BIT = ("Content-Transfer-Encoding: 8bit\r\n")
            .getBytes();

    /**
     * The responseHandler that should be updated about the progress
     */
    private RequestCallback responseHandler;

    //应该写入的参数内容字符串.
    private ByteArrayOutputStream paramBuffer;

    // 要附加到multipart HTTP请求的文件
    private List fileParams;

    //分隔字符串
    private String boundary;

    //分隔字符串前缀
    private byte[] boundaryStart;

    //分隔字符串后缀
    private byte[] boundaryEnd;

    private int writtenBytes;

    private int totalBytes;

    /**
     * 构造一个 Multipart 请求实体, 写入进度通知给 responseHandler.
     */
    MultipartEntity(RequestCallback responseHandler) {
        paramBuffer = new ByteArrayOutputStream();
        fileParams = new ArrayList();
        boundary = UUID.randomUUID().toString();
        boundaryStart = ("--" + boundary + "\r\n").getBytes();
        boundaryEnd = ("--" + boundary + "--\r\n").getBytes();
        this.responseHandler = responseHandler;
    }

    /**
     * 将一个参数添加到字符串缓冲区中，如果HTTP请求是multipart请求，该字符串缓冲区在写入 到数据流时
     * 就会被写入在数据流中.
     *
     * @param name  参数名称.
     * @param value 参数值.
     */
    void addParam(String name, String value) {
        addParamWithType(name, value, "text/plain; charset=UTF-8");
    }

    /**
     * 将一个指定数据类型的参数添加到字符串缓冲区中，如果HTTP请求是multipart请求，
     * 该字符串缓冲区在写入到数据流时 就会被写入在数据流中.
     *
     * @param name  参数名称.
     * @param value 参数值.
     * @param type  类型.
     */
    void addParamWithType(String name, String value, String type) {
        try {
            paramBuffer.write(boundaryStart);
            paramBuffer.write(contentDispositionHeader(name));
            paramBuffer.write(contentTypeHeader(type));
            paramBuffer.write(CRLF);
            paramBuffer.write(value.getBytes());
            paramBuffer.write(CRLF);
        } catch (final IOException e) {
            Logger.error(LOG_TAG, "addParam to RequestParamBufferStream exception", e);
        }
    }

    /**
     * 添加一个引用到数据流的参数.
     *
     * @param key      参数名称.
     * @param file     要上传的文件.
     * @param fileName FileName of this part, for the Content-Disposition
     *                 header.
     * @param type     设置要上传的文件的数据类型.
     */
    void addFileParam(String key, File file, String fileName, String type) {
        fileParams.add(new FileParam(key, file, fileName, type));
    }

    /**
     * 添加一个流对象到 HTTP输出流对象中.
     *
     * @param key      参数名称.
     * @param fileName 文件名字.
     * @param istream  文件流.
     * @param type     文件类型.
     */
    void addStreamParam(String key, String fileName, InputStream istream,
                        String type) {
        try {
            paramBuffer.write(boundaryStart);
            paramBuffer.write(contentDispositionFileHeader(key, fileName));
            paramBuffer.write(contentTypeHeader(type));
            paramBuffer.write(TRANSFER_ENCODING_8BIT);
            paramBuffer.write(CRLF);

            byte[] tmp = new byte[4096];
            int l = 0;
            while ((l = istream.read(tmp)) != -1) {
                paramBuffer.write(tmp, 0, l);
            }

            paramBuffer.write(CRLF);
            paramBuffer.flush();
            try {
                istream.close();
            } catch (final IOException e) {
                Logger.error(LOG_TAG, "Cannot close input stream", e);
            }
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    private byte[] contentTypeHeader(String contentType) {
        StringBuilder buffer = new StringBuilder("Content-Type: ");
        buffer.append(contentType).append("\r\n");
        return buffer.toString().getBytes();
    }

    private byte[] contentDispositionHeader(String name) {
        StringBuilder buffer = new StringBuilder(
                "Content-Disposition: form-data; name=\"");
        buffer.append(name).append("\"").append("\r\n");
        return buffer.toString().getBytes();
    }

    private byte[] contentDispositionFileHeader(String key, String fileName) {
        StringBuilder buffer = new StringBuilder(
                "Content-Disposition: form-data; name=\"");
        buffer.append(key).append("\"");
        buffer.append("; filename=\"").append(fileName).append("\"")
                .append("\r\n");
        return buffer.toString().getBytes();
    }

    private void updateProgress(int count) {
        writtenBytes += count;
        if (responseHandler != null) {
            responseHandler.sendRequestProgressMessage(writtenBytes, totalBytes);
        }
    }

    @Override
    public long getContentLength() {
        long length = paramBuffer.size();
        FileParam fileParam = null;
        long fileParamLength = 0;
        for (Iterator iter = fileParams.iterator(); iter.hasNext(); ) {
            fileParam = (FileParam) iter.next();
            fileParamLength = fileParam.getLength();
            if (fileParamLength < 0) {
                Logger.debug(LOG_TAG, "get FileParam length failed.");
                return -1;
            }
            length += fileParamLength;
        }
        length += boundaryEnd.length;
        return length;
    }

    @Override
    public Header getContentType() {
        return new BasicHeader("Content-Type",
                "multipart/form-data; boundary=" + boundary);
    }

    @Override
    public void writeTo(OutputStream outstream) {
        try {
            FileParam fileParam = null;
            writtenBytes = 0;
            totalBytes = (int) getContentLength();
            paramBuffer.writeTo(outstream);
            updateProgress(paramBuffer.size());

            for (Iterator iter = fileParams.iterator(); iter.hasNext(); ) {
                fileParam = (FileParam) iter.next();
                fileParam.writeData(outstream);
            }
            outstream.write(boundaryEnd);
            updateProgress(boundaryEnd.length);
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    @Override
    public InputStream getContent() {
        return new ByteArrayInputStream(toString().getBytes());
    }

    @Override
    public void consumeContent() {
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }

    public boolean isChunked() {
        return false;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    public boolean isStreaming() {
        return false;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private class FileParam {

        private File file;

        private byte[] header;

        public FileParam(String key, File file, String filename, String type) {
            header = createHeader(key, filename, type);
            this.file = file;
        }

        private byte[] createHeader(String key, String fileName, String type) {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            try {
                result.write(boundaryStart);
                result.write(contentDispositionFileHeader(key, fileName));
                result.write(contentTypeHeader(type));
                result.write(TRANSFER_ENCODING_8BIT);
                result.write(CRLF);
            } catch (final IOException e) {
                Logger.error(LOG_TAG,
                        "FileParam createHeader to RequestParamBufferStream exception", e);
            }
            return result.toByteArray();
        }

        public long getLength() {
            long contentLength = -1;
            long fLength = file.length() + CRLF.length;
            contentLength = header.length + fLength;
            return contentLength;
        }

        public void writeData(OutputStream out) {
            try {
                out.write(header);
                updateProgress(header.length);
                FileInputStream inputStream = new FileInputStream(file);
                final byte[] tmp = new byte[4096];
                int l = 0;
                while ((l = inputStream.read(tmp)) != -1) {
                    out.write(tmp, 0, l);
                    updateProgress(l);
                }
                out.write(CRLF);
                updateProgress(CRLF.length);
                out.flush();
                try {
                    inputStream.close();
                } catch (final IOException e) {
                    Logger.error(LOG_TAG, "Cannot close input stream", e);
                }
            } catch (IOException e) {
                throw rethrow(e);
            }
        }
    }
}
