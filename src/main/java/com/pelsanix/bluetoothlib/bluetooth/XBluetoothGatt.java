package com.pelsanix.bluetoothlib.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.os.SystemClock;

import com.pelsanix.bluetoothlib.util.KLog;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * One GATT link: its connection state, the ticks that GattDataSource reads for the connect and
 * idle time-outs, and its write queue.
 * Without a negotiated MTU one write carries at most 20 bytes, and Android allows one GATT
 * operation at a time, so writeDataDirect splits the data into 20-byte chunks and queues them:
 * the next chunk is written when onWriteResult reports the previous one, or when a tick finds
 * the previous one unanswered for longer than its wait time. A chunk the stack refuses stays
 * first in the queue and is tried again on the next tick or write result.
 */
public class XBluetoothGatt {
    private static final String TAG = "XBluetoothGatt";
    private static final int WRITE_CHUNK_LEN = 20;

    private final BluetoothGatt mGatt;
    /**
     * connectGatt has been called when the link is made, so it starts as connecting.
     */
    private volatile int mConnectionState = BluetoothProfile.STATE_CONNECTING;
    /**
     * Ticks (one every 500 ms) spent in the current connecting or disconnecting state.
     */
    public volatile int mConnOrDsconnIngTickTime = 0;
    /**
     * Ticks spent connected since the link was last used.
     */
    private volatile int mCountdownTickTime = 0;

    private final LinkedList<WriteChunk> mWriteQueue = new LinkedList<WriteChunk>();
    private WriteChunk mWritingChunk = null;
    private long mWriteStartTime = 0;

    private static class WriteChunk {
        final BluetoothGattCharacteristic characteristic;
        final byte[] data;
        final int waitTimeMs;

        WriteChunk(BluetoothGattCharacteristic characteristic, byte[] data, int waitTimeMs) {
            this.characteristic = characteristic;
            this.data = data;
            this.waitTimeMs = waitTimeMs;
        }
    }

    public XBluetoothGatt(BluetoothGatt gatt) {
        mGatt = gatt;
    }

    public BluetoothGatt getGatt() {
        return mGatt;
    }

    /**
     * A new state restarts the connecting/disconnecting tick count.
     */
    public void setConnectionState(int newState) {
        if (newState != mConnectionState) {
            mConnOrDsconnIngTickTime = 0;
            mConnectionState = newState;
        }
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public boolean isConnected() {
        return mConnectionState == BluetoothProfile.STATE_CONNECTED;
    }

    public boolean isConnecting() {
        return mConnectionState == BluetoothProfile.STATE_CONNECTING;
    }

    public boolean isDisconnecting() {
        return mConnectionState == BluetoothProfile.STATE_DISCONNECTING;
    }

    public void setCountdownTickTimeZero() {
        mCountdownTickTime = 0;
    }

    public int getCountdownTickTime() {
        return mCountdownTickTime;
    }

    /**
     * Called every 500 ms: advances the tick counts and moves the write queue on when the chunk
     * in flight has waited past its wait time or a refused chunk is waiting.
     */
    public synchronized void onTimeoutCheckTick() {
        if (isConnecting() || isDisconnecting()) {
            mConnOrDsconnIngTickTime++;
        } else if (isConnected()) {
            mCountdownTickTime++;
        }

        if (mWritingChunk != null
                && SystemClock.uptimeMillis() - mWriteStartTime >= mWritingChunk.waitTimeMs) {
            KLog.d(TAG, "write of " + mWritingChunk.data.length + " bytes not answered, next chunk");
            mWritingChunk = null;
        }
        writeNextChunk();
    }

    /**
     * Queues the data in 20-byte chunks and starts writing them; waitTimeMs is how long a chunk
     * may stay unanswered before the next one is written.
     */
    public synchronized boolean writeDataDirect(BluetoothGattCharacteristic characteristic, byte[] data, int waitTimeMs) {
        for (int offset = 0; offset < data.length; offset += WRITE_CHUNK_LEN) {
            byte[] chunk = Arrays.copyOfRange(data, offset, Math.min(data.length, offset + WRITE_CHUNK_LEN));
            mWriteQueue.add(new WriteChunk(characteristic, chunk, waitTimeMs));
        }
        writeNextChunk();
        return true;
    }

    public synchronized void doSpeedTestOnWriteOver() {
        if (mWritingChunk != null) {
            KLog.d(TAG, "wrote " + mWritingChunk.data.length + " bytes in "
                    + (SystemClock.uptimeMillis() - mWriteStartTime) + " ms");
        }
    }

    public synchronized void onWriteResult(BluetoothGattCharacteristic characteristic, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            KLog.e(TAG, "write to " + characteristic.getUuid() + " failed, status:" + status);
        }
        mWritingChunk = null;
        writeNextChunk();
    }

    /**
     * Drops the queued writes.
     */
    public synchronized void clearAll() {
        mWriteQueue.clear();
        mWritingChunk = null;
    }

    /**
     * The write result may come back before writeCharacteristic returns (and write the chunk
     * after this one), so a refused chunk is put back only while it is still the one in flight.
     */
    private void writeNextChunk() {
        if (mWritingChunk != null || mWriteQueue.isEmpty()) {
            return;
        }
        WriteChunk chunk = mWriteQueue.poll();
        mWritingChunk = chunk;
        mWriteStartTime = SystemClock.uptimeMillis();
        chunk.characteristic.setValue(chunk.data);
        if (!mGatt.writeCharacteristic(chunk.characteristic) && mWritingChunk == chunk) {
            mWritingChunk = null;
            mWriteQueue.addFirst(chunk);
        }
    }
}
