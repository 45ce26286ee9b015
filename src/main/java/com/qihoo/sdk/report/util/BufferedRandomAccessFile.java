/*
 * Wraps RandomAccessFile with a 512-byte read buffer, so single-byte read() calls touch the file
 * once per block. filePos tracks the underlying file position after the last refill.
 * getFilePointer subtracts the unread part of the buffer to report the logical position.
 */
package com.qihoo.sdk.report.util;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * 用于加速RandomAccessFile对连续数据的读取操作
 */
public final class BufferedRandomAccessFile extends RandomAccessFile
{
    private byte[] buffer;
    private final int bufferSize;
    private int bufferLength = 0;
    private int bufferPos = 0;
    private long filePos = 0;

    /**
     * Starts with an empty buffer, so the first read() refills it. filePos starts at the real file
     * pointer.
     */
    private BufferedRandomAccessFile(String name, String mode, byte size)
            throws FileNotFoundException
    {
        super(name, mode);

        try
        {
            bufferLength = 0;
            bufferPos = 0;
            filePos = super.getFilePointer();
            bufferSize = 512;
            buffer = new byte[bufferSize];
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    public BufferedRandomAccessFile(String name, String mode) throws FileNotFoundException
    {
        this(name, mode, (byte) 0);
    }

    /**
     * 获取文件偏移
     */
    @Override
    public final long getFilePointer()
    {
        // Example: after a 512-byte refill from offset 0, filePos is 512; with bufferPos 10 this
        // gives 512 - 512 + 10 = 10.
        return filePos - bufferLength + bufferPos;
    }

    /**
     * 从文件中读取一个Byte数据的方法
     */
    @Override
    public final int read()
    {
        try
        {
            // Refill once every buffered byte is consumed. At end of file the buffer state stays
            // as it was and -1 is returned.
            if (bufferPos >= bufferLength)
            {
                int i = super.read(buffer, 0, bufferSize);
                if (i >= 0)
                {
                    filePos += i;
                    bufferLength = i;
                    bufferPos = 0;
                }
                if (i < 0)
                    return -1;
            }

            int j;
            // A refill that read zero bytes also yields -1. The 0xFF mask turns the signed byte
            // into 0–255, as the read() contract requires.
            if (bufferLength == 0)
                j = -1;
            else
                j = buffer[bufferPos++] & 0xFF;

            return j;
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    // 重新抛出受检异常而无需声明
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
