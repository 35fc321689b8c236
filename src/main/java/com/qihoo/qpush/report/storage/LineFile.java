/*
 * Treats a file as a list of lines, keeping byte ranges for each line so single lines can be read,
 * the last line replaced, a line appended or leading lines dropped. indexLines opens the file and
 * scans it once to build the ranges, and marks the object ready. replaceLastLine, appendLine and
 * discardFirstLines write and then call close, which clears the ranges and the ready flag. Callers
 * must call indexLines again before the next read or write, or the next call returns an empty or
 * false result.
 */
package com.qihoo.qpush.report.storage;

import android.util.Log;

import com.qihoo.qpush.report.ReportUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LineFile {
    /**
     * Lines longer than this many bytes are returned by readLine as an empty array.
     */
    private long maxLineSize = 20480L;
    private List lines = new ArrayList(64);
    private String filePath = "";
    private RandomAccessLog file = null;
    /**
     * True only between a successful indexLines and the next close; all public reads and writes
     * check it first.
     */
    private boolean ready = false;

    public LineFile(String filename) {
        this.filePath = filename;
        this.indexLines();
    }

    public void indexLines() {
        // Closes any previous handle and clears the old ranges, so re-indexing never mixes old and
        // new ranges.
        this.close();

        try {
            File f = new File(this.filePath);
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }

            if (!f.exists()) {
                CommonUtil.logDebug("LineFile", "开始创建文件" + this.filePath);

                try {
                    f.createNewFile();
                    CommonUtil.logDebug("LineFile", "文件" + this.filePath + "创建成功");
                } catch (Throwable e) {
                    CommonUtil.logException("LineFile", "", e);
                }
            }

            // Opened in rws mode, so writes go straight to storage.
            this.file = new RandomAccessLog(this.filePath, "rws");
            long offset = this.file.getFilePointer();
            boolean bStart = true;

            while(true) {
                while(true) {
                    int c = this.file.read();
                    if (c == -1) {
                        // Adds the range still open at end of file, which is empty when the file
                        // is empty or ends with LF; for the text ab then LF the ranges are (0,2)
                        // and (3,3).
                        long endOffset = this.file.getFilePointer();
                        this.lines.add(new LineFile.LineRange(offset, endOffset));
                        this.ready = true;
                        return;
                    }

                    // A line ends at the first CR or LF; the next line starts after the LF.
                    if ((c == 10 || c == 13) && bStart) {
                        long endOffset = this.file.getFilePointer();
                        this.lines.add(new LineFile.LineRange(offset, endOffset - 1L));
                        bStart = false;
                    }

                    if (c == 10) {
                        offset = this.file.getFilePointer();
                        bStart = true;
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            this.ready = false;
            CommonUtil.logException("LineFile", "", e);
        }
    }

    public int getLineCount() {
        if (!this.ready) {
            if (ReportUtils.isDebug()) {
                Log.w("LineFile", "isReady=false");
            }

            return 0;
        } else {
            try {
                // An empty file has one empty range, so it is counted here as zero lines.
                return this.file.length() == 0L ? 0 : this.lines.size();
            } catch (Throwable e) {
                CommonUtil.logException("LineFile", "", e);
                return 0;
            }
        }
    }

    public byte[] readLine(int lineNumber) {
        if (!this.ready) {
            if (ReportUtils.isDebug()) {
                Log.w("LineFile", "isReady=false");
            }

            return new byte[0];
        } else {
            try {
                LineFile.LineRange r = (LineFile.LineRange)this.lines.get(lineNumber);
                long offset = r.start;
                // End is exclusive, so the length excludes the line terminator.
                int length = (int)(r.end - r.start);
                if ((long)length > this.maxLineSize) {
                    return new byte[0];
                } else {
                    byte[] b = new byte[length];
                    this.file.seek(offset);
                    this.file.read(b, 0, length);
                    return b;
                }
            } catch (Throwable e) {
                CommonUtil.logException("LineFile", "", e);
                return new byte[0];
            }
        }
    }

    public byte[] readLastLine() {
        int lineNumber = this.getLineCount() - 1;
        if (lineNumber < 0) {
            lineNumber = 0;
        }

        return this.readLine(lineNumber);
    }

    public synchronized boolean replaceLastLine(byte[] buffer) throws IOException {
        if (!this.ready) {
            if (ReportUtils.isDebug()) {
                Log.w("LineFile", "isReady=false");
            }

            return false;
        } else {
            int lineNumber = this.getLineCount() - 1;
            if (lineNumber < 0) {
                lineNumber = 0;
            }

            LineFile.LineRange r = (LineFile.LineRange)this.lines.get(lineNumber);
            // Truncates at the start of the last line and writes the buffer in its place, adding
            // no terminator.
            this.file.setLength(r.start);
            this.file.seek(r.start);
            this.file.write(buffer);
            this.close();
            return true;
        }
    }

    public synchronized boolean appendLine(byte[] buffer) throws IOException {
        if (!this.ready) {
            if (ReportUtils.isDebug()) {
                Log.w("LineFile", "isReady=false");
            }

            return false;
        } else {
            this.file.seek(this.file.length());
            // An LF separator is written only when the file already has content, so a new file
            // holds no leading newline.
            if (this.file.length() > 0L) {
                this.file.write(10);
            }

            this.file.write(buffer);
            this.close();
            return true;
        }
    }

    public synchronized boolean discardFirstLines(int linesCount) {
        if (!this.ready) {
            if (ReportUtils.isDebug()) {
                Log.w("LineFile", "isReady=false");
            }

            return false;
        } else if (linesCount >= this.lines.size()) {
            this.close();
            (new File(this.filePath)).delete();
            return true;
        } else {
            // Copies from the start of the first kept line to the end of file into a .tmp file; to
            // drop 1 line of (0,2),(3,5), copying starts at offset 3.
            LineFile.LineRange r = (LineFile.LineRange)this.lines.get(linesCount);
            long offset = r.start;
            String tempFileName = this.filePath + ".tmp";
            File f = new File(tempFileName);
            if (f.exists()) {
                f.delete();
            }

            try {
                f.createNewFile();
            } catch (Throwable e) {
                CommonUtil.logException("LineFile", "", e);
            }
            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(f, true);
            } catch (Throwable e) {
                CommonUtil.logException("LineFile", "", e);
            }

            if (fos != null) {
                boolean success = false;

                try {
                    byte[] buffer = new byte[1024];
                    this.file.seek(offset);

                    int n;
                    while((n = this.file.read(buffer)) != -1) {
                        fos.write(buffer, 0, n);
                    }

                    success = true;
                } catch (Throwable e) {
                    CommonUtil.logException("LineFile", "", e);
                } finally {
                    try {
                        fos.close();
                    } catch (Throwable e) {
                        CommonUtil.logException("LineFile", "", e);
                    }

                }

                if (success) {
                    this.close();
                    File fRaw = new File(this.filePath);
                    // If renaming over the original fails, the original is deleted and the rename
                    // tried again; the result reports whether the temp file replaced it.
                    success = f.renameTo(fRaw) || (fRaw.delete() && f.renameTo(fRaw));
                }

                return success;
            } else {
                return false;
            }
        }
    }

    public void close() {
        try {
            if (this.file != null) {
                this.file.close();
                this.file = null;
            }

            // Ranges are cleared even when there is no open file, so the index always matches the
            // ready flag.
            this.lines.clear();
        } catch (Throwable e) {
            CommonUtil.logException("LineFile", "", e);
        }

        this.ready = false;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Holds one line's byte offsets: start inclusive, end exclusive, before any terminator.
     */
    private class LineRange {
        public long start;
        public long end;

        public LineRange(long s, long e) {
            this.start = s;
            this.end = e;
        }
    }
}
