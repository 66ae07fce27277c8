package com.pelsanix.bluetoothlib.util;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Joins the pieces of device output that BLE notifications bring (20 bytes at most each) into
 * whole lines, separately for each device MAC, and hands every line that ends in CR LF, the CR LF
 * included, to the listener. A piece made only of zero bytes carries no text: it is counted in
 * the push-received-zero count and dropped.
 */
public class BodyTonerCmdFormater {

    private static int mPushReceivedZeroCount = 0;

    private final HashMap<String, ByteArrayOutputStream> mBuffers = new HashMap<String, ByteArrayOutputStream>();
    private BodyTonerCmdFormaterListener mListener = null;

    public static synchronized int getPushReceivedZeroCount() {
        return mPushReceivedZeroCount;
    }

    public static synchronized void setPushReceivedZeroCountZero() {
        mPushReceivedZeroCount = 0;
    }

    private static synchronized void addPushReceivedZeroCount() {
        mPushReceivedZeroCount++;
    }

    /**
     * Replaces the previous listener.
     */
    public synchronized void registerListener(BodyTonerCmdFormaterListener listener) {
        mListener = listener;
    }

    /**
     * Drops every partial line.
     */
    public synchronized void clear() {
        mBuffers.clear();
    }

    public synchronized void pushReceivedData(byte[] data, String macAddress) {
        if (isAllZero(data)) {
            addPushReceivedZeroCount();
            return;
        }
        ByteArrayOutputStream buffer = mBuffers.get(macAddress);
        if (buffer == null) {
            buffer = new ByteArrayOutputStream();
            mBuffers.put(macAddress, buffer);
        }
        buffer.write(data, 0, data.length);

        byte[] pending = buffer.toByteArray();
        int lineStart = 0;
        for (int i = 1; i < pending.length; i++) {
            if (pending[i - 1] == 0x0D && pending[i] == 0x0A) {
                commandReady(Arrays.copyOfRange(pending, lineStart, i + 1), macAddress);
                lineStart = i + 1;
            }
        }
        buffer.reset();
        buffer.write(pending, lineStart, pending.length - lineStart);
    }

    /**
     * Data of a notifying button, not lines: each piece is handed on as it comes.
     */
    public synchronized void pushReceivedDataNotification(byte[] data, String macAddress) {
        commandReady(data, macAddress);
    }

    private void commandReady(byte[] command, String macAddress) {
        if (mListener != null) {
            mListener.OnCommandReady(command, macAddress);
        }
    }

    private static boolean isAllZero(byte[] data) {
        for (byte b : data) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }
}
