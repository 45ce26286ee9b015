/*
 * Stream helpers that close without raising IOException, copy characters from readers or byte
 * streams into writers in 4096-char chunks, and write strings as bytes. Checked exceptions from
 * copying and writing are rethrown undeclared through sneakyThrow, so callers receive them without
 * a throws clause. The copy and write methods leave their streams open.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.Socket;

public class IoUtils {

    public static void closeQuietly(Reader reader) {
        closeQuietly(((Closeable) (reader)));
    }

    public static void closeQuietly(InputStream inputstream) {
        closeQuietly(((Closeable) (inputstream)));
    }

    public static void closeQuietly(OutputStream outputstream) {
        closeQuietly(((Closeable) (outputstream)));
    }

    /**
     * A null argument is ignored and an IOException from close is dropped. Unchecked exceptions
     * still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioexception) {
            }
        }
    }

    public static void closeQuietly(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ioexception) {
            }
        }
    }

    /**
     * Decodes bytes with the platform default charset.
     */
    public static void copy(InputStream inputstream, Writer writer) {
        copyCount(new InputStreamReader(inputstream), writer);
    }

    /**
     * A null charset name falls back to the default charset. An unsupported name throws
     * UnsupportedEncodingException undeclared.
     */
    public static void copyWithCharset(InputStream inputstream, Writer writer, String charsetName) {
        try {
            if (charsetName == null) {
                copy(inputstream, writer);
            } else {
                copyCount(new InputStreamReader(inputstream, charsetName), writer);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Counts above Integer.MAX_VALUE (2147483647) are reported as -1, so copying 3,000,000,000
     * chars returns -1.
     */
    public static int copyCount(Reader reader, Writer writer) {
        long count = copyLong(reader, writer);
        long result;
        if (count > 2147483647L) {
            result = -1;
        } else {
            result = count;
        }
        return (int) result;
    }

    /**
     * Loops until read returns -1 and returns the total number of chars written. The writer is not
     * flushed.
     */
    public static long copyLong(Reader reader, Writer writer) {
        try {
            int bufferSize = 0x1000;
            char buffer[] = new char[bufferSize];
            long count = 0L;
            do {
                int read = reader.read(buffer);
                if (-1 == read) {
                    return count;
                }
                writer.write(buffer, 0, read);
                count += read;
            } while (true);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Holds all decoded text in memory. A null charset means the default one.
     */
    public static String readToString(InputStream inputstream, String charsetName) {
        StringWriter stringwriter = new StringWriter();
        copyWithCharset(inputstream, stringwriter, charsetName);
        return stringwriter.toString();
    }

    /**
     * A null string writes nothing. Bytes use the default charset.
     */
    public static void writeString(String s, OutputStream outputstream) {
        try {
            if (s != null) {
                outputstream.write(s.getBytes());
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void writeString(String s, OutputStream outputstream, String charsetName) {
        try {
            if (s != null) {
                if (charsetName == null) {
                    writeString(s, outputstream);
                } else {
                    outputstream.write(s.getBytes(charsetName));
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // 受检异常不经声明原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // After erasure the cast never fails, so the original Throwable is thrown. The
        // RuntimeException return type only lets callers write throw sneakyThrow(t) to satisfy
        // flow analysis, since the method never returns.
        throw (T) thrown;
    }
}
