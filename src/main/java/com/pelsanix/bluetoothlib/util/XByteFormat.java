package com.pelsanix.bluetoothlib.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class XByteFormat {

    /**
     * Hex dump for logs, two upper-case digits and a space per byte: {0x3E, 0x0D} gives "3E 0D ".
     */
    public static String bytesToStr(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            sb.append(String.format("%02X ", data[i]));
        }
        return sb.toString();
    }

    /**
     * True when the file can be opened from the app's assets.
     */
    public static boolean isAssetsFileExist(Context context, String fileName) {
        try {
            context.getAssets().open(fileName).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads until buffer is full or the stream ends, since one read() may return fewer bytes than
     * available() reported; bytes past the end stay 0.
     */
    public static void readFully(InputStream in, byte[] buffer) throws IOException {
        int readTotal = 0;
        int readCount;
        while (readTotal < buffer.length && (readCount = in.read(buffer, readTotal, buffer.length - readTotal)) > 0) {
            readTotal += readCount;
        }
    }
}
