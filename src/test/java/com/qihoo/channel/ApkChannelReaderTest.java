/*
 * Builds small ZIP files in a temporary folder and checks that ApkChannelReader finds a channel
 * name stored in one of two places: as a pair in an APK signing block placed before the central
 * directory, or in the ZIP comment. The stored data holds the channel's md5 text, shifted by -96
 * per byte, followed by the DES-encrypted channel between marker bytes. The reader returns "qch_"
 * plus the channel when the recorded md5 fits the channel, "default" when no valid channel is
 * found, and "err" for an empty path. The test implements ChannelMagic so it can use the marker
 * constants unqualified.
 */
package com.qihoo.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApkChannelReaderTest implements ChannelMagic {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static final byte[] V2_SIGNERS = "v2-signers-of-the-apk".getBytes(StandardCharsets.UTF_8);

    /**
     * Writes a one-entry archive in memory; a null comment leaves the archive comment out.
     */
    private static byte[] zip(String comment) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.write("dex".getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        if (comment != null) {
            zip.setComment(comment);
        }
        zip.close();
        return out.toByteArray();
    }

    /** md5 text shifted by -96, its magic, then the channel encrypted with the code's key between its magics */
    private static byte[] channelData(String channel, String recordedMd5) throws Exception {
        // DES in CBC mode with PKCS5 padding, using the same eight key bytes as the initialisation
        // vector.
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        byte[] key = "XXXXXXXX".getBytes(StandardCharsets.UTF_8);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte b : recordedMd5.getBytes(StandardCharsets.US_ASCII)) {
            // Each ASCII byte of the md5 is lowered by 96 and only its low eight bits are kept:
            // 'a' (97) becomes 1, and '0' (48) becomes -48, written as 208.
            out.write(b - 96);
        }
        out.write(magicMd5);
        out.write(magicBegin);
        out.write(cipher.doFinal(channel.getBytes(StandardCharsets.UTF_8)));
        out.write(magicEnd);
        return out.toByteArray();
    }

    /**
     * A signing-block pair is an 8-byte little-endian length counting the 4-byte id plus the
     * value, then the id, then the value; for a 10-byte value the length is 14 and the pair is 22
     * bytes.
     */
    private static byte[] pair(byte[] id, byte[] value) {
        ByteBuffer pair = ByteBuffer.allocate(12 + value.length).order(ByteOrder.LITTLE_ENDIAN);
        pair.putLong(4 + value.length).put(id).put(value);
        return pair.array();
    }

    /**
     * Prefixes the joined parts with their total length as a 4-byte little-endian int.
     */
    private static byte[] sized(byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            body.write(part, 0, part.length);
        }
        return ByteBuffer.allocate(4 + body.size()).order(ByteOrder.LITTLE_ENDIAN).putInt(body.size()).put(body.toByteArray()).array();
    }

    /** a zip with an APK signing block (a v2 pair and a channel pair) before its central directory */
    private File apk(String channel, String recordedMd5) throws Exception {
        byte[] zip = zip(null);
        // The last 22 bytes of an archive without a comment are its end-of-central-directory
        // record, and offset 16 of that record holds where the central directory starts.
        ByteBuffer eocd = ByteBuffer.wrap(zip, zip.length - 22, 22).slice().order(ByteOrder.LITTLE_ENDIAN);
        int cdOffset = eocd.getInt(16);
        // The second value of the channel pair is the md5 of the text np_1001 followed by the v2
        // signer bytes.
        byte[] verify = MessageDigest.getInstance("MD5").digest(concat(("np_1001").getBytes(StandardCharsets.UTF_8), V2_SIGNERS));
        byte[] pairs = concat(pair(magicV2Block, sized(V2_SIGNERS)), pair(magicChannelBlock, sized(channelData(channel, recordedMd5), verify)));
        ByteBuffer block = ByteBuffer.allocate(8 + pairs.length + 24).order(ByteOrder.LITTLE_ENDIAN);
        // The block size counts everything after the first size field: the pairs, the second
        // 8-byte size and the 16-byte magic, hence pairs.length + 24.
        block.putLong(pairs.length + 24).put(pairs).putLong(pairs.length + 24).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        // The block is inserted just before the central directory, between the entries and the
        // directory.
        byte[] out = concat(Arrays.copyOfRange(zip, 0, cdOffset), block.array(), Arrays.copyOfRange(zip, cdOffset, zip.length));
        // The central directory has moved back by the whole block, 8 + pairs.length + 24 bytes, so
        // the offset in the record is raised by that amount.
        ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN).putInt(out.length - 22 + 16, cdOffset + block.capacity());
        return write(out);
    }

    private File write(byte[] bytes) throws Exception {
        File file = temp.newFile();
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    @Test
    public void channelIsReadFromTheSigningBlockAndVerified() throws Exception {
        File apk = apk("np_1001", Md5Util.md5("np_1001"));
        // The reader puts qch_ in front of the stored channel.
        assertEquals("qch_np_1001", ApkChannelReader.readChannel(apk.getPath()));
        assertTrue(ApkChannelReader.hasChannelBlock(apk.getPath()));
        assertTrue(ApkChannelReader.isChannelValid(apk.getPath()));
        // For the channel np_1001, verifyChannel is true with 1001 and false with 1002.
        assertTrue(ApkChannelReader.verifyChannel(apk.getPath(), "1001"));
        assertFalse(ApkChannelReader.verifyChannel(apk.getPath(), "1002"));
    }

    @Test
    public void tamperedOrMissingChannels() throws Exception {
        // The recorded md5 belongs to another channel, so the reader rejects the data.
        File tampered = apk("np_1001", Md5Util.md5("np_1002"));
        assertEquals("default", ApkChannelReader.readChannel(tampered.getPath()));
        assertFalse(ApkChannelReader.isChannelValid(tampered.getPath()));

        File plain = write(zip(null));
        assertEquals("default", ApkChannelReader.readChannel(plain.getPath()));
        assertFalse(ApkChannelReader.hasChannelBlock(plain.getPath()));
        assertFalse(ApkChannelReader.verifyChannel(plain.getPath(), "1001"));

        // An empty path gives err, while a path to a file that does not exist gives default.
        assertEquals("err", ApkChannelReader.readChannel(""));
        assertEquals("default", ApkChannelReader.readChannel(new File(temp.getRoot(), "none.apk").getPath()));
        assertFalse(ApkChannelReader.hasChannelBlock(new File(temp.getRoot(), "none.apk").getPath()));
    }

    @Test
    public void channelInTheZipComment() throws Exception {
        // ISO-8859-1 maps each byte to one char and back, so the string carries the binary data
        // unchanged.
        String comment = new String(channelData("np_77", Md5Util.md5("np_77")), StandardCharsets.ISO_8859_1);
        File commented = write(zip(comment));
        // ZipOutputStream writes the comment in the platform charset: write the raw bytes instead
        byte[] bytes = Files.readAllBytes(commented.toPath());
        byte[] raw = comment.getBytes(StandardCharsets.ISO_8859_1);
        // The comment ends the archive, so overwriting the last bytes of the file puts the raw
        // data in place.
        System.arraycopy(raw, 0, bytes, bytes.length - raw.length, raw.length);
        assertEquals("qch_np_77", ApkChannelReader.readChannel(write(bytes).getPath()));

        byte[] noBeginMagic = channelData("np_77", Md5Util.md5("np_77"));
        // Zeroes byte 36, past the 32 shifted md5 characters, after which the reader no longer
        // finds the channel.
        noBeginMagic[36] = 0;
        String broken = new String(noBeginMagic, StandardCharsets.ISO_8859_1);
        bytes = Files.readAllBytes(write(zip(broken)).toPath());
        System.arraycopy(noBeginMagic, 0, bytes, bytes.length - noBeginMagic.length, noBeginMagic.length);
        assertEquals("default", ApkChannelReader.readChannel(write(bytes).getPath()));
    }

    @Test
    public void emptyArchiveIsFoundAtOffsetZero() throws Exception {
        // A 22-byte record with only its signature set describes an archive with no entries and no
        // comment, found at offset 0.
        byte[] emptyZip = new byte[22];
        ByteBuffer.wrap(emptyZip).order(ByteOrder.LITTLE_ENDIAN).putInt(0x06054b50);
        assertEquals("default", ApkChannelReader.readChannel(write(emptyZip).getPath()));
    }

    @Test
    public void md5Helpers() {
        // Compared against the well-known md5 of "123456".
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5Util.md5("123456"));
        // The string form must equal the hash of the string's UTF-8 bytes.
        assertEquals(Md5Util.md5("僵尸"), Md5Util.md5("僵尸".getBytes(StandardCharsets.UTF_8)));
        // Hex output is lowercase with two digits per byte: 0, -1 and 16 give 00, ff and 10.
        assertEquals("00ff10", Md5Util.toHexString(new byte[]{0, -1, 16}));
    }
}
