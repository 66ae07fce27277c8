package com.pelsanix.bluetoothlib.util;

public class StrUtils {

    /**
     * Six bytes as a MAC address in the form Android uses, e.g. "00:1A:7D:DA:71:13".
     */
    public static String hexByte2MacString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02X", data[i]));
        }
        return sb.toString();
    }

    /**
     * Hex dump of the whole array for logs.
     */
    public static String hexByte2String(byte[] data) {
        return XByteFormat.bytesToStr(data, 0, data.length);
    }
}
