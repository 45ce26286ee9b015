/*
 * Treats a file as a list of byte lines separated by line feeds, keeping an in-memory table of
 * each line's start and end offsets that reload builds by scanning the file. Reads use that table
 * to seek straight to a line. The write methods (append, replace last, delete first) change the
 * file and then call close, which clears the table and sets ready to false. Because of that,
 * reload must run again after every write before later reads or writes succeed; until then they
 * log a warning and return an empty or false result. The three writers are synchronized on the
 * instance, while the reads and reload are not.
 */
package com.qihoo.sdk.report.util;

import android.util.Log;

import com.qihoo.sdk.report.QHStatAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 行文件
 */
public final class LineFile {
    /**
     * readLine returns an empty array for any line longer than this many bytes (20480) instead of
     * reading it.
     */
    private long maxLineLength = 20480;
    /**
     * Filled by reload and emptied by close. It holds at least one span whenever ready is true,
     * because the scan always adds the trailing segment.
     */
    private List<LineSpan> lines = new ArrayList<>(64);
    private String filePath = "";
    private BufferedRandomAccessFile file = null;
    /**
     * True only between a successful reload and the next close or failed reload; each public
     * operation checks it first.
     */
    private boolean ready = false;

    /**
     * 初始化
     */
    public LineFile(String path) {
        filePath = path;
        reload();
    }

    /**
     * 重新加载文件
     */
    public final void reload() {
        CommonUtil.logDebug("LineFile", "reload");
        // Closing first drops the old handle and clears the span table, so repeated reloads do not
        // pile up duplicate spans.
        close();
        int newLine = 1;
        try {
            LineSpan line;
            File fd = new File(filePath);
            if (!fd.getParentFile().exists()) {
                fd.getParentFile().mkdirs();
            }
            if (!fd.exists()) {
                CommonUtil.logDebug("LineFile", "开始创建文件" + filePath);
                try {
                    fd.createNewFile();
                    CommonUtil.logDebug("LineFile", "文件" + filePath + "创建成功");
                } catch (Throwable th) {
                    CommonUtil.logError("LineFile", "", th);
                }
            }
            // Opened with mode "rws" once the file should exist. If creating it failed, this open
            // throws and the catch leaves ready false.
            file = new BufferedRandomAccessFile(filePath, "rws");
            long lineStart = this.file.getFilePointer();
            while (true) {
                int c = this.file.read();
                if (c == -1) {
                    break;
                }
                // Only the first CR or LF after a line start ends the span, with end pointing at
                // the terminator byte so the terminator is excluded. For "ab\r\ncd", the CR at
                // offset 2 gives span (0,2), and the LF that follows is not treated as another
                // end.
                if ((c == 10 || c == 13) && newLine != 0) {
                    line = new LineSpan(lineStart, this.file.getFilePointer() - 1);
                    this.lines.add(line);
                    newLine = 0;
                }
                // Only LF starts a new line, so a lone CR ends the span, and the bytes after it up
                // to the next LF belong to no span. In the example, the LF at offset 3 sets the
                // next start to 4.
                if (c == 10) {
                    lineStart = this.file.getFilePointer();
                    newLine = 1;
                }
            }
            // The final segment is always added, even when empty. "ab\n" yields spans (0,2) and
            // (3,3), which is a count of two, while an empty file yields one span (0,0).
            line = new LineSpan(lineStart, this.file.getFilePointer());
            this.lines.add(line);
            this.ready = true;
        } catch (Throwable th) {
            this.ready = false;
            CommonUtil.logError("LineFile", "", th);
        }
    }

    /**
     * 获取行数
     */
    public final int getLineCount() {
        try {
            if (!this.ready) {
                if (QHStatAgent.isLoggingEnabled()) {
                    Log.w("LineFile", "isReady=false");
                }
            } else if (this.file.length() == 0) {
                return 0;
            } else {
                return this.lines.size();
            }
        } catch (Throwable th) {
            CommonUtil.logError("LineFile", "", th);
        }
        return 0;
    }

    /**
     * 读取指定行数据
     */
    public final byte[] readLine(int line) {
        try {
            if (!this.ready) {
                if (QHStatAgent.isLoggingEnabled()) {
                    Log.w("LineFile", "isReady=false");
                }
                return new byte[0];
            }
            LineSpan span = (LineSpan) this.lines.get(line);
            long start = span.start;
            // end is exclusive, so this is the byte count of the line without its terminator.
            long len = (long) ((int) (span.end - start));
            if (len > this.maxLineLength) {
                return new byte[0];
            }
            byte[] by = new byte[((int) len)];
            this.file.seek(start);
            this.file.read(by, 0, (int) len);
            return by;
        } catch (Throwable th) {
            CommonUtil.logError("LineFile", "", th);
            return new byte[0];
        }
    }

    /**
     * 读取最后一行
     */
    public final byte[] readLastLine() {
        // When the instance is not ready or the file is empty, the count is 0, so index 0 is used;
        // readLine then returns an empty array if the instance is not ready.
        int idx = getLineCount() - 1;
        if (idx < 0) {
            idx = 0;
        }
        return readLine(idx);
    }

    /**
     * 替换最后一行
     */
    public final synchronized boolean replaceLastLine(byte[] value) {
        try {
            if (!this.ready) {
                if (QHStatAgent.isLoggingEnabled()) {
                    Log.w("LineFile", "isReady=false");
                }
                return false;
            }
            int idx = getLineCount() - 1;
            if (idx < 0) {
                idx = 0;
            }
            // Truncating at the start of the last line and writing there replaces that line. The
            // LF that ended the previous line is kept, and no terminator is added after value.
            long pos = this.lines.get(idx).start;
            this.file.setLength(pos);
            this.file.seek(pos);
            this.file.write(value);
            // Closing leaves the instance not ready, so callers must reload before the next
            // operation.
            close();
            return true;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * 添加一行
     */
    public final synchronized boolean appendLine(byte[] value) {
        try {
            CommonUtil.logDebug("LineFile", "appenLine");
            if (!this.ready) {
                if (QHStatAgent.isLoggingEnabled()) {
                    Log.w("LineFile", "isReady=false");
                }
                return false;
            }
            this.file.seek(this.file.length());
            // The LF separator is written only when the file already has content, so the first
            // line gets no leading blank line.
            if (this.file.length() > 0) {
                this.file.write(10);
            }
            this.file.write(value);
            close();
            return true;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * 删除第一行
     */
    public final synchronized boolean deleteFirstLine() {
        try {
            CommonUtil.logDebug("LineFile", "deleteLine: count: " + 1);
            if (!this.ready) {
                if (QHStatAgent.isLoggingEnabled()) {
                    Log.w("LineFile", "isReady=false");
                }
                return false;
            } else if (1 >= this.lines.size()) {
                close();
                ReportStorage.deleteSafely(new File(filePath));
                return true;
            } else {
                // Index 1 is the second line. Everything from its start to the end of the file is
                // copied to a sibling ".tmp" file, which then replaces the original.
                LineSpan firstLine = this.lines.get(1);
                long start = firstLine.start;
                OutputStream os = null;
                String tmpFile = filePath + ".tmp";
                File tmpFd = new File(tmpFile);
                if (tmpFd.exists()) {
                    ReportStorage.deleteSafely(tmpFd);
                }
                try {
                    tmpFd.createNewFile();
                    os = new FileOutputStream(tmpFd, true);
                    byte[] buff = new byte[1024];
                    this.file.seek(start);
                    while (true) {
                        int read = this.file.read(buff);
                        if (read == -1) {
                            break;
                        }
                        os.write(buff, 0, read);
                    }
                    File originalFd = new File(filePath);
                    // If the original cannot be deleted, the temp copy stays beside it and false
                    // is returned; the finally block still closes both handles.
                    if (!ReportStorage.deleteSafely(originalFd)) {
                        return false;
                    }
                    tmpFd.renameTo(originalFd);
                    return true;
                } catch (Throwable th) {
                    CommonUtil.logError("LineFile", "", th);
                } finally {
                    try {
                        close();
                        if (os != null) {
                            os.close();
                        }
                    } catch (Throwable th) {
                        CommonUtil.logError("LineFile", "", th);
                    }
                }
                return false;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * 关闭文件
     */
    public final void close() {
        try {
            if (this.file != null) {
                this.file.close();
                this.file = null;
            }
            this.lines.clear();
        } catch (Throwable th) {
            CommonUtil.logError("LineFile", "", th);
        }
        this.ready = false;
    }

    /**
     * Only delegates to the superclass, rethrowing anything it throws without wrapping.
     */
    @Override
    protected final void finalize() {
        try {
            super.finalize();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // 不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked Throwable be thrown without a throws clause. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(th)".
        throw (T) thrown;
    }

    /**
     * Byte offsets of one line in the file: start is its first byte, and end is exclusive,
     * pointing at the line's terminator or the end of the file.
     */
    final class LineSpan {
        public long end;
        public long start;

        public LineSpan(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }
}
