/*
 * Pulls one entry, chosen by integer block id, out of a block that ApkBlockParser locates in an
 * APK file, and returns it as bytes or UTF-8 text. Each call reopens the file, finds the block,
 * splits it into a map from id to buffer and copies out the chosen buffer; IO errors and absent
 * ids come back as null.
 */
package com.b.a.apkutil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

/**
 * 一个对zip文件进行entry的读取的简单实现。
 */
public final class FileEntryReader {

    // 读取文本内容
    public static String readText(File file, int blockId) {
        byte[] content = readBytes(file, blockId);
        if (content == null) {
            return null;
        }
        try {
            // UTF-8 is a charset every Java platform must support, so the catch below is not
            // expected to run.
            return new String(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 读取内容
    public static byte[] readBytes(File file, int blockId) {
        Map<Integer, ByteBuffer> entries = parseEntries(file);
        if (entries == null) {
            return null;
        }
        // The map is keyed by block id; an id not in the map gives null.
        ByteBuffer byteBuffer = entries.get(blockId);
        if (byteBuffer == null) {
            return null;
        }
        return toByteArray(byteBuffer);
    }

    private static byte[] toByteArray(ByteBuffer byteBuffer) {
        byte[] array = byteBuffer.array();
        int offset = byteBuffer.arrayOffset();
        // Copies only the bytes between position and limit, shifted by the backing array's offset;
        // with offset 0, position 8 and limit 20 it returns array[8..20), twelve bytes.
        return Arrays.copyOfRange(array, byteBuffer.position() + offset, offset + byteBuffer.limit());
    }

    /**
     * 对apk文件进行解析
     *
     * @param apkFile 要进行解析的apk文件
     *
     * @return 返回一个Map，解析失败时返回null
     */
    private static Map<Integer, ByteBuffer> parseEntries(File apkFile) {
        RandomAccessFile file = null;
        FileChannel fileChannel = null;
        try {
            file = new RandomAccessFile(apkFile, "r");
            fileChannel = file.getChannel();
            return ApkBlockParser.parseEntries(ApkBlockParser.findBlock(fileChannel).getFirst());
        } catch (IOException e) {
            return null;
        } finally {
            // The channel and then the file are closed whatever happened, and close errors are
            // ignored so they never replace the result.
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                }
            }
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
