package com.pelsanix.bluetoothlib.bluetooth;

/**
 * Fixed-size store for device bytes that wait to be parsed; clear() empties it.
 */
public class BufferCache {

    private final byte[] mBuffer;
    private int mLength = 0;

    public BufferCache(int capacity) {
        mBuffer = new byte[capacity];
    }

    public void clear() {
        mLength = 0;
    }
}
