package com.qihoo.channel;

/**
 * 数据块长度用uint32_t，int64_t，uint16_t存储
 *
 */
public interface ChannelMagic {

    // original magic for v2 block
    public static final byte[] magicV2Block = new byte[] { (byte) 0x1a, (byte) 0x87, (byte) 0x09, (byte) 0x71 };
    // 71 09 87 1a

    // magic for channel
    public static final byte[] magicChannelBlock = new byte[] { (byte) 0x14, (byte) 0x99, (byte) 0xE9, (byte) 0xD1 };
    // d1 e9 99 14

    // magic for encrypted channel
    public static final byte[] magicBegin = new byte[] { (byte) 0xf6, (byte) 0x9b, (byte) 0x61, (byte) 0x13 };
    // 13 61 9b f6

    public static final byte[] magicEnd = new byte[] { (byte) 0x14, (byte) 0xCC, (byte) 0x3B, (byte) 0x75 };
    // 75 3b cc 14

    // md5 magic for channel
    public static final byte[] magicMd5 = new byte[] { (byte) 0x90, (byte) 0xCC, (byte) 0xC5, (byte) 0x0B };
    // 0b c5 cc 90

    public static final int magicBeginLength = magicBegin.length;
    /**
     * All magics are 4 bytes long. Each trailing comment shows the same bytes read as a
     * little-endian int.
     */
    public static final int magicEndLength = magicEnd.length;
    public static final int magicMdLength = magicMd5.length;

}
