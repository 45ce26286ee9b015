/*
 * Locates zip structures at the end of an APK file. findEocd scans the file tail for the
 * end-of-central-directory record, first assuming no archive comment and then allowing one of up
 * to 65535 bytes, and returns the record as a ByteBuffer slice with its file offset.
 * readSigningBlock takes the central directory offset from that record and, when the 16 bytes
 * before it spell the signing-block magic, reads the block into memory and returns it with its
 * size. Buffers are little-endian, and the reading helpers reject any other byte order.
 */
package com.qihoo.channel;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

abstract class ApkZipParser {

    /*
     * Magic signature of the Zip EOCD record.
     */
    private static final int EOCD_SIGNATURE = 0x06054b50;

    /**
     * 查找EOCD<p/>
     * 返回的是EOCD数据块及其在文件中的偏移量。
     *
     * @param apkFile
     */
    static Pair findEocd(RandomAccessFile apkFile) throws IOException {
        final int eocdMinSize = 22; // End of central directory (EOCD)
        // 先按无注释查找，找不到再按最大注释长度查找
        if (apkFile.length() < eocdMinSize) {
            return null;
        }

        // The first pass reads only the last 22 bytes; the second pass reads up to 65557 bytes and
        // is needed only when the archive has a comment.
        Pair eocdData = findEocdWithComment(apkFile, 0);
        if (eocdData == null) {
            eocdData = findEocdWithComment(apkFile, 0xffff);
        }

        return eocdData;
    }

    /**
     * Finds and returns the End of Central Directory (EOCD) record with the specified upper limit for the
     * comment field.
     */
    private static Pair findEocdWithComment(RandomAccessFile apkFile, int maxCommentSize) throws IOException {
        if ((maxCommentSize < 0) || (maxCommentSize > 0xffff)) {
            throw new IllegalArgumentException("maxCommentSize: " + maxCommentSize);
        }

        final int eocdMinSize = 22; // End of central directory (EOCD)
        long apkFileLength = apkFile.length();
        if (apkFileLength < eocdMinSize) {
            return null;
        }

        // Caps the scanned comment length by what fits in the file. Example: a 100-byte file with
        // maxCommentSize 0xffff gives 78, so the buffer is 100 bytes read from offset 0.
        int archiveSize = (int) Math.min(maxCommentSize, apkFileLength - eocdMinSize);

        ByteBuffer buf = ByteBuffer.allocate(eocdMinSize + archiveSize);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        long bufOffsetInFile = apkFileLength - buf.capacity();
        apkFile.seek(bufOffsetInFile);
        apkFile.readFully(buf.array(), buf.arrayOffset(), buf.capacity());

        int eocdOffsetInBuf = findEocdOffset(buf);
        if (eocdOffsetInBuf == -1) {
            return null;
        }

        // The slice starts at the record, so field offsets such as 16 (central directory offset)
        // and 20 (comment length) are relative to the EOCD.
        buf.position(eocdOffsetInBuf);
        ByteBuffer eocd = buf.slice();
        eocd.order(ByteOrder.LITTLE_ENDIAN);
        return Pair.of(eocd, bufOffsetInFile + eocdOffsetInBuf);
    }

    /**
     * 在提供的缓冲区中找到（反向）它的end-of-central-directory
     *
     * @param eocdBuf
     */
    private static int findEocdOffset(ByteBuffer eocdBuf) {
        checkLittleEndian(eocdBuf);

        int archiveSize = eocdBuf.capacity();
        if (archiveSize < 22) {
            return -1;
        }
        // Highest offset at which the EOCD record can start, which is EOCD
        // minimum size away from the end of the buffer.
        int eocdStartPos = archiveSize - 22;

        // Scans backwards from the last place a 22-byte record fits. A signature is accepted only
        // if its comment-length field equals the bytes left after the record, which rejects
        // signature bytes that happen to appear inside a comment.
        for (int expectedCommentLength = 0; expectedCommentLength <= Math.min(eocdStartPos, 0xffff);
             expectedCommentLength++) {
            int eocdPos = eocdStartPos - expectedCommentLength;
            int actualSignature = eocdBuf.getInt(eocdPos);
            if (actualSignature == EOCD_SIGNATURE) {
                int actualCommentLength = readUnsignedShort(eocdBuf, eocdPos + 20);
                if (actualCommentLength == expectedCommentLength) {
                    return eocdPos;
                }
            }
        }

        // Data not found
        return -1;
    }

    /**
     * 从EOCD中读取中央目录偏移.
     */
    static long getCentralDirOffset(ByteBuffer eocdBuf) {
        checkLittleEndian(eocdBuf);

        // The offset is read as unsigned, so values above Integer.MAX_VALUE stay positive.
        return readUnsignedInt(eocdBuf, eocdBuf.position() + 16);
    }

    /**
     * 从APK文件中获取签名块,及其实际大小
     *
     * @param apkFile
     */
    static Pair readSigningBlock(RandomAccessFile apkFile) throws IOException {
        Pair eocdData = findEocd(apkFile);
        long CdOffset = getCentralDirOffset((ByteBuffer) eocdData.first);

        byte[] apkSignatureMagic = new byte[16]; // 16bytes magic
        // The code expects the block to end right before the central directory, with an 8-byte
        // size followed by the 16-byte magic.
        apkFile.seek(CdOffset - 16);
        apkFile.read(apkSignatureMagic);
        String apkSigStr = new String(apkSignatureMagic);
        if (apkSigStr.compareTo("APK Sig Block 42") != 0) { // 42 = 0x2a
            // A null buffer with size 0L is the signal callers test for "no block".
            return Pair.of(null, 0L);
        }

        Long sbSize;
        ByteBuffer sbSizeByte = ByteBuffer.allocate(8);
        sbSizeByte.order(ByteOrder.LITTLE_ENDIAN);
        apkFile.seek(CdOffset - 16 - 8);
        apkFile.readFully(sbSizeByte.array(), sbSizeByte.arrayOffset(), sbSizeByte.capacity());
        sbSize = new Long(readLong(sbSizeByte, 0));

        ByteBuffer sigBlock = ByteBuffer.allocate(sbSize.intValue());
        sigBlock.order(ByteOrder.LITTLE_ENDIAN);

        // Reads sbSize bytes that end at the central directory offset, so the buffer ends with the
        // size field and the magic; the allocation narrows the size to int.
        apkFile.seek(CdOffset - sbSize);
        apkFile.readFully(sigBlock.array(), sigBlock.arrayOffset(), sigBlock.capacity());

        return Pair.of(sigBlock, sbSize);
    }

    // 仅支持小端字节序
    private static void checkLittleEndian(ByteBuffer buffer) {
        if (buffer.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
        }
    }

    private static int readUnsignedShort(ByteBuffer buffer, int offset) {
        return buffer.getShort(offset) & 0xffff;
    }

    private static long readUnsignedInt(ByteBuffer buffer, int offset) {
        return buffer.getInt(offset) & 0xffffffffL;
    }

    private static long readLong(ByteBuffer buffer, int offset) {
        return buffer.getLong(offset) & 0xffffffffffffffffL;
    }
}
