/*
 * Reads a channel string stored inside an APK file and checks it. readChannel and hasChannelBlock
 * ask ApkZipParser for the signing block that ends just before the central directory, and
 * readChannel falls back to the zip EOCD record when that block is absent. decodeChannel finds the
 * marker byte patterns from ChannelMagic, DES-decrypts the bytes between the begin and end
 * markers, and compares the result with an MD5 stored just before the MD5 marker. verifyChannel
 * recomputes a digest over a channel name plus the bytes after the v2 marker and compares it with
 * the last 16 bytes of the channel entry. Each public method opens its own RandomAccessFile and
 * closes it in finally.
 */
package com.qihoo.channel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * APK渠道号读取类
 */
public class ApkChannelReader implements ChannelMagic {

    /**
     * Returns "err" for a null or empty path, "qch_" plus the decoded text when decoding succeeds,
     * and "default" when there is no channel, decoding fails or reading throws IOException.
     * Example: a block whose encrypted channel decrypts to "np_abc" gives "qch_np_abc".
     */
    public static String readChannel(String filePath) {

        String defaultChannel = "default";
        String errorChannel = "err";
        String channel = "default";

        RandomAccessFile apkFile = null;

        if (filePath == null || filePath.length() <= 0) {
            Logger.print("Reader", "文件路径错误：" + filePath);
            return errorChannel;
        }

        File apkPackage = new File(filePath);
        if (apkPackage == null) {
            Logger.print("Reader", "指定目录下APK文件找不到（不支持系统APK目录）");
            return errorChannel;
        }

        try {
            apkFile = new RandomAccessFile(apkPackage, "r");

            // The second element is 0 when the 16 bytes before the central directory do not spell
            // the signing-block magic, so a nonzero value means the first element holds the block
            // bytes.
            Pair signData = ApkZipParser.readSigningBlock(apkFile);
            long sbOffset = (Long) signData.second;
            if (0 != sbOffset) {
                byte[] data = ((ByteBuffer) signData.first).array();

                String channelInBlock = decodeChannel(data);
                if (errorChannel != channelInBlock) {
                    channel = "qch_" + channelInBlock;
                } else {
                    channel = defaultChannel;
                }
            } else {
                // 没有签名块时从EOCD中读取
                Pair eocdData = ApkZipParser.findEocd(apkFile);
                ByteBuffer bb = (ByteBuffer) eocdData.first;
                Short channelLength = 0;
                // 读取渠道号长度
                channelLength = bb.getShort(20);
                // Offset 20 of the EOCD record is the zip comment length; zero means there is no
                // comment that could carry a channel, so the method returns the default without
                // decoding.
                if (channelLength == 0) {
                    return defaultChannel;
                }

                // bb is a slice, and array() returns the whole backing array, which starts at the
                // beginning of the file tail that was read rather than at the EOCD, so the marker
                // search covers that whole tail.
                byte[] data = bb.array();
                String channelInEocd = decodeChannel(data);
                if (errorChannel != channelInEocd) {
                    channel = "qch_" + channelInEocd;
                } else {
                    channel = defaultChannel;
                }
            }

        } catch (FileNotFoundException e) {
            Logger.print("Reader", "读取APK文件异常，文件找不到");
            e.printStackTrace();
            channel = defaultChannel;
        } catch (IOException e) {
            e.printStackTrace();
            channel = defaultChannel;
        } finally {
            if (apkFile != null) {
                try {
                    apkFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Logger.log("Reader", "channel=" + channel);
        return channel;
    }

    /**
     * 是否含有渠道签名区块
     *
     * @param filePath
     */
    public static boolean hasChannelBlock(String filePath) {

        RandomAccessFile apkFile = null;

        File apkPackage = new File(filePath);
        if (apkPackage == null) {
            Logger.print("Reader", "指定目录下APK文件找不到（不支持系统APK目录）");
            return false;
        }

        try {
            apkFile = new RandomAccessFile(apkPackage, "r");

            Pair signData = ApkZipParser.readSigningBlock(apkFile);
            long sbOffset = (Long) signData.second;
            if (0 != sbOffset) {
                return true;
            } else {
                return false;
            }

        } catch (FileNotFoundException e) {
            Logger.print("Reader", "读取APK文件异常，文件找不到");
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (apkFile != null) {
                try {
                    apkFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 认证渠道号
     */
    public static boolean isChannelValid(String filePath) {
        // Strips a leading "qch_np_" (7 characters) before verifying. Example: "qch_np_abc"
        // becomes "abc" and verifyChannel then hashes "np_abc"; a value without that prefix, such
        // as "default", is passed on unchanged.
        String sourceChannel = readChannel(filePath);

        String targetChannel = sourceChannel;
        if(targetChannel.startsWith("qch_np_")){
            targetChannel = sourceChannel.substring(7);
        }

        return verifyChannel(filePath, targetChannel);
    }

    /**
     * 校验渠道签名区块中的渠道号
     */
    public static boolean verifyChannel(String filePath, String targetChannel) {
        // Returns false when there is no signing block, no channel marker, or the stored digest
        // differs. The digest input is the UTF-8 bytes of "np_" plus targetChannel, followed by
        // the body that comes after the v2 marker.
        RandomAccessFile apkFile = null;

        File apkPackage = new File(filePath);
        if (apkPackage == null) {
            Logger.print("Reader", "指定目录下APK文件找不到（不支持系统APK目录）");
            return false;
        }

        try {
            apkFile = new RandomAccessFile(apkPackage, "r");

            Pair signData = ApkZipParser.readSigningBlock(apkFile);
            long sbOffset = (Long) signData.second;
            if (0 != sbOffset) {
                byte[] data = ((ByteBuffer) signData.first).array();
                Logger.logBytes("Reader", data);

                // check..channel
                int beginChannelSigningBlock = ByteSearch.indexOf(data, magicChannelBlock);
                Logger.print("Reader", "beginChannelSigningBlock: " + Integer.toString(beginChannelSigningBlock));
                // Without the channel marker there is no stored digest to compare, so the method
                // fails early.
                if (beginChannelSigningBlock < 0) {
                    return false;
                }

                int beginV2SigningBlock = ByteSearch.indexOf(data, magicV2Block);
                Logger.print("Reader", "beginV2SigningBlock: " + Integer.toString(beginV2SigningBlock));

                // The four bytes after a marker hold a little-endian length, and the body of that
                // length starts eight bytes after the marker's first byte. Example: a marker at
                // index 100 puts the length at 104..107 and the body from 108 on.
                byte[] apkSigningBlockSizeByte = Arrays.copyOfRange(data, (beginV2SigningBlock + 4),
                        (beginV2SigningBlock + 8));
                Logger.logBytes("Reader", apkSigningBlockSizeByte);
                int apkSigningBlockSize = ByteSearch.readIntLE(apkSigningBlockSizeByte);
                Logger.print("Reader", "apkSigningBlockSize: " + Integer.toString(apkSigningBlockSize));

                byte[] apkSigningBlockBody = Arrays.copyOfRange(data, (beginV2SigningBlock + 8),
                        (beginV2SigningBlock + 8 + apkSigningBlockSize));
                Logger.logBytes("Reader", apkSigningBlockBody);

                // The buffer holds the 3-byte "np_" prefix plus the channel, followed by the whole
                // v2 body, in that order.
                byte[] byteToChecks = new byte[(targetChannel.length() + 3) + apkSigningBlockSize];
                String strTargetChannel = "np_" + targetChannel;
                byte[] channelByte = strTargetChannel.getBytes("UTF-8");
                System.arraycopy(channelByte, 0, byteToChecks, 0, targetChannel.length() + 3);
                System.arraycopy(apkSigningBlockBody, 0, byteToChecks, targetChannel.length() + 3, apkSigningBlockSize);

                String md5ToCheck = Md5Util.md5(byteToChecks);
                Logger.print("Reader", "md5ToCheck: " + md5ToCheck);

                byte[] channelSigningBlockSizeByte = Arrays.copyOfRange(data, (beginChannelSigningBlock + 4),
                        (beginChannelSigningBlock + 8));
                Logger.logBytes("Reader", channelSigningBlockSizeByte);
                int channelSigningBlockSize = ByteSearch.readIntLE(channelSigningBlockSizeByte);
                Logger.print("Reader", "channelSigningBlockSize: " + Integer.toString(channelSigningBlockSize));

                // The expected digest is the last 16 bytes of the channel entry body, which ends
                // at the marker index plus 8 plus channelSigningBlockSize.
                byte[] channelVerifyDataByte = Arrays.copyOfRange(data,
                        (beginChannelSigningBlock + 8 + channelSigningBlockSize - 16),
                        (beginChannelSigningBlock + 8 + channelSigningBlockSize));
                Logger.logBytes("Reader", channelVerifyDataByte);
                String channelVerifyDataString = Md5Util.toHexString(channelVerifyDataByte);
                Logger.print("Reader", "channelVerifyDataString: " + channelVerifyDataString);

                // Case is ignored because the two hex strings come from different helpers.
                if (channelVerifyDataString.equalsIgnoreCase(md5ToCheck)) {
                    // suc
                    return true;
                } else {
                    // fal
                    return false;
                }
            } else {
                return false;
            }
        } catch (FileNotFoundException e) {
            Logger.print("Reader", "读取APK文件异常，文件找不到");
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (apkFile != null) {
                try {
                    apkFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 提取渠道号加密数据
     *
     * @param data
     */
    private static byte[] extractEncryptedChannel(byte[] data) {
        // Returns the bytes strictly between the end of magicBegin and the start of magicEnd,
        // using the first occurrence of each. It returns null when either marker is missing or no
        // byte lies between them. Example: begin at 10, end at 30 and a 4-byte begin marker give
        // 16 bytes copied from indices 14 to 29.
        int beginMagicIndex = ByteSearch.indexOf(data, magicBegin);
        Logger.print("Reader", "beginMagicIndex: " + beginMagicIndex);

        int endMagicIndex = ByteSearch.indexOf(data, magicEnd);
        Logger.print("Reader", "endMagicIndex: " + endMagicIndex);

        int encryptedChannelLength = endMagicIndex - beginMagicIndex - magicBeginLength;
        Logger.print("Reader", "encryptedChannelLength: " + encryptedChannelLength);

        // The -1 checks are needed on their own, because a missing begin marker (-1) can still
        // leave a positive computed length.
        if (-1 < beginMagicIndex && -1 < endMagicIndex && encryptedChannelLength > 0) {
            byte[] encryptedChannelBytes = new byte[encryptedChannelLength];
            for (int i = 0, pos = beginMagicIndex + magicBeginLength; i < encryptedChannelLength; i++, pos++) {
                encryptedChannelBytes[i] = data[pos];
            }
            return encryptedChannelBytes;
        } else {
            Logger.print("Reader", "Magic 字符串位置错误");
            return null;
        }
    }

    /**
     * 渠道号解码
     *
     * @param data
     */
    private static String decodeChannel(byte[] data) {
        // The 32 bytes just before the MD5 marker hold the recorded digest, so the marker must be
        // at index 32 or later for that range to lie inside data.
        int md5MagicIndex = ByteSearch.indexOf(data, magicMd5);
        String errorChannel = "err";
        String channel;
        if (md5MagicIndex < 32) {
            Logger.print("Reader", "MD5 Magic 位置错误");
            return errorChannel;
        }

        // A null result here reaches DesDecryptor, which returns null for null data, so it ends as
        // "err" below.
        byte[] encryptedData = extractEncryptedChannel(data);

        String keyStr = "XXXXXXXX";
        channel = DesDecryptor.decrypt(encryptedData, keyStr);

        if (channel == null || channel.length() <= 0) {
            channel = errorChannel;
            Logger.print("Reader", "渠道号解密失败");
        } else {
            // MD5 checking
            byte[] md5ChannelString = new byte[32];
            for (int i = 0, pos = md5MagicIndex - 32; i < 32; i++, pos++) {
                // Each stored byte is shifted by 96 before it is read as a character of the
                // recorded digest; new String then decodes with the platform default charset.
                md5ChannelString[i] = (byte) ((data)[pos] + 96);
            }
            String md5recorded = new String(md5ChannelString);
            String md5encoded = Md5Util.md5(channel);
            // When Md5Util.md5 returns null, the check is skipped and the decrypted channel is
            // kept.
            if (md5encoded != null && !md5encoded.equals(md5recorded)) {
                Logger.print("Reader", "MD5 校验失败，数据被篡改");
                channel = errorChannel;
            }
        }

        return channel;
    }
}
