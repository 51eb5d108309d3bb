/*
 * Checks under Robolectric that ChannelUtil.getChannelOrDefault reads the channel from the file at
 * the application's sourceDir and falls back to the default otherwise. install writes the bytes to
 * a temporary file and points sourceDir at it. apk builds a real zip, then splices an APK Signing
 * Block made of entry records in front of the central directory.
 */
package com.b.a.apkutil;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.xiaomi.d.appinfo.AppInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The Application reads the channel from the installed APK: AppInfo.setChannel(ChannelUtil.getChannelOrDefault(this, "unknown")). */
@RunWith(RobolectricTestRunner.class)
public class ChannelUtilTest {
    /**
     * The IDs of the signing-block entries this test writes. Only the CHANNEL_ID entry holds JSON
     * with a channel.
     */
    private static final int CHANNEL_ID = 0x71777777;
    private static final int V2_SIGNATURE_ID = 0x7109871a;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void channelInSigningBlockReachesAppInfo() throws Exception {
        // The channel entry comes after another entry, so the lookup must walk past the first one.
        install(apk(null, entry(V2_SIGNATURE_ID, new byte[40]), entry(CHANNEL_ID, utf8("{\"channel\":\"xiaomi\",\"source\":\"store\"}"))));
        AppInfo.setChannel(ChannelUtil.getChannelOrDefault(app, "unknown"));
        assertEquals("xiaomi", AppInfo.getChannel());

        // the end-of-central-directory record is found behind an archive comment too
        install(apk("built by ci", entry(CHANNEL_ID, utf8("{\"channel\":\"store2\"}"))));
        assertEquals("store2", ChannelUtil.getChannelOrDefault(app, "unknown"));
    }

    @Test
    public void anyOtherFileGivesTheDefault() throws Exception {
        // a zip without an APK Signing Block
        install(zip(null));
        assertEquals("unknown", ChannelUtil.getChannelOrDefault(app, "unknown"));
        // a signing block without the channel ID
        install(apk(null, entry(V2_SIGNATURE_ID, new byte[16])));
        assertEquals("unknown", ChannelUtil.getChannelOrDefault(app, "unknown"));
        // a file that is no zip, and one that is missing
        install(utf8("just some text that is long enough to be searched"));
        assertEquals("unknown", ChannelUtil.getChannelOrDefault(app, "unknown"));
        app.getApplicationInfo().sourceDir = new File(tmp.getRoot(), "gone.apk").getPath();
        assertEquals("unknown", ChannelUtil.getChannelOrDefault(app, "unknown"));
        // no install path at all
        app.getApplicationInfo().sourceDir = null;
        assertEquals("unknown", ChannelUtil.getChannelOrDefault(app, "unknown"));
    }

    private void install(byte[] content) throws IOException {
        File file = tmp.newFile();
        Files.write(file.toPath(), content);
        app.getApplicationInfo().sourceDir = file.getPath();
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] zip(String comment) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[64]);
            zip.closeEntry();
            if (comment != null) {
                zip.setComment(comment);
            }
        }
        return out.toByteArray();
    }

    private static byte[] entry(int id, byte[] value) {
        // Each record is an 8-byte little-endian length, a 4-byte ID and the value. The length
        // counts the ID plus the value, so a 20-byte value gives a length of 24 and a 32-byte
        // record.
        ByteBuffer b = ByteBuffer.allocate(12 + value.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putLong(4 + value.length).putInt(id).put(value);
        return b.array();
    }

    /** A zip with an APK Signing Block (the given ID-value entries) before its central directory. */
    private static byte[] apk(String comment, byte[]... entries) throws IOException {
        byte[] zip = zip(comment);
        int commentLength = comment == null ? 0 : comment.length();
        ByteBuffer in = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        // The end-of-central-directory record is 22 bytes plus the comment, and its bytes 16 to 19
        // hold the central directory's offset.
        int eocd = zip.length - 22 - commentLength;
        int cdOffset = in.getInt(eocd + 16);

        ByteArrayOutputStream pairs = new ByteArrayOutputStream();
        for (byte[] e : entries) {
            pairs.write(e, 0, e.length);
        }
        // The size field excludes itself but covers the pairs, the repeated size of 8 bytes and
        // the 16-byte magic. For example, one 28-byte record gives a size of 52, and the whole
        // block takes 60 bytes.
        long size = pairs.size() + 24;
        ByteBuffer block = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(size).put(pairs.toByteArray()).putLong(size).put(utf8("APK Sig Block 42"));

        ByteBuffer out = ByteBuffer.allocate(zip.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        // The central directory and the record after it move by the block's length, so the stored
        // offset is rewritten to match.
        out.put(zip, 0, cdOffset).put(block.array()).put(zip, cdOffset, zip.length - cdOffset);
        out.putInt(eocd + block.capacity() + 16, cdOffset + block.capacity());
        return out.array();
    }
}
