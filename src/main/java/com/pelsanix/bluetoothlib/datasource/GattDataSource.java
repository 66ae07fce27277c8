package com.pelsanix.bluetoothlib.datasource;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import com.pelsanix.bluetoothlib.bluetooth.XBluetoothGatt;
import com.pelsanix.bluetoothlib.util.KLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The GATT links, keyed by MAC address, with their time-outs. While the task session runs it
 * checks every 500 ms: a link still connecting after CONNECT_TIMEOUT_TICKS has run out of connect
 * time (isConnectCountOut); a connected link with its countdown on that has not been used for
 * COUNTDOWN_TICKS has timed up (isCountdownTimeUp). Either way it is disconnected, and MainService
 * reports it when the link drops. Used from the main, binder, timer and worker threads: the lock
 * guards the map only, and no gatt call is made while holding it.
 */
public class GattDataSource {
    private static final String TAG = "GattDataSource";
    /**
     * Links kept at once; connecting one more first drops the one idle the longest.
     */
    private static final int MAX_CONNECT_COUNT = 4;
    private static final int TICK_MS = 500;
    /**
     * 10 s to connect.
     */
    private static final int CONNECT_TIMEOUT_TICKS = 20;
    /**
     * 30 s unused before a link with its countdown on is disconnected.
     */
    private static final int COUNTDOWN_TICKS = 60;

    private static final GattDataSource mSrcObj = new GattDataSource();

    private final HashMap<String, GattItem> mItems = new HashMap<String, GattItem>();
    private Timer mTaskTimer = null;

    private static class GattItem {
        final XBluetoothGatt gatt;
        volatile boolean countDown;
        volatile boolean countDownStarted = false;
        volatile boolean countdownTimeUp = false;
        volatile boolean connectCountOut = false;

        GattItem(XBluetoothGatt gatt, boolean countDown) {
            this.gatt = gatt;
            this.countDown = countDown;
        }
    }

    private GattDataSource() {
    }

    public static GattDataSource defaultSrc() {
        return mSrcObj;
    }

    public synchronized void startTaskSession() {
        stopTaskSession();
        mTaskTimer = new Timer();
        mTaskTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkTimeouts();
            }
        }, TICK_MS, TICK_MS);
    }

    public synchronized void stopTaskSession() {
        if (mTaskTimer != null) {
            mTaskTimer.cancel();
            mTaskTimer = null;
        }
    }

    /**
     * The countdown is on, as with BleControl.connectMac(mac).
     */
    public void addItem(String macAddr, XBluetoothGatt gatt) {
        addItem(macAddr, gatt, true);
    }

    public synchronized void addItem(String macAddr, XBluetoothGatt gatt, boolean countDown) {
        mItems.put(macAddr, new GattItem(gatt, countDown));
    }

    public synchronized void removeItem(String macAddr) {
        mItems.remove(macAddr);
    }

    public synchronized XBluetoothGatt itemFor(String macAddr) {
        GattItem item = mItems.get(macAddr);
        return item != null ? item.gatt : null;
    }

    public BluetoothGatt itemForCore(String macAddr) {
        XBluetoothGatt gatt = itemFor(macAddr);
        return gatt != null ? gatt.getGatt() : null;
    }

    /**
     * A copy, safe to walk while links come and go.
     */
    public synchronized Collection<XBluetoothGatt> allItems() {
        ArrayList<XBluetoothGatt> gatts = new ArrayList<XBluetoothGatt>();
        for (GattItem item : mItems.values()) {
            gatts.add(item.gatt);
        }
        return gatts;
    }

    /**
     * Drops every link at once, closing each.
     */
    public void clear() {
        Collection<XBluetoothGatt> gatts = allItems();
        synchronized (this) {
            mItems.clear();
        }
        for (XBluetoothGatt gatt : gatts) {
            gatt.clearAll();
            gatt.getGatt().disconnect();
            gatt.getGatt().close();
        }
    }

    /**
     * Disconnects every link; each is removed when MainService hears it drop.
     */
    public void disconnectAll() {
        for (XBluetoothGatt gatt : allItems()) {
            gatt.clearAll();
            gatt.getGatt().disconnect();
        }
    }

    public boolean isHaveConnectingGatt() {
        for (XBluetoothGatt gatt : allItems()) {
            if (gatt.isConnecting()) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isConnectExceedMax() {
        return mItems.size() >= MAX_CONNECT_COUNT;
    }

    /**
     * Disconnects the connected link unused the longest and returns its MAC, or null when no link
     * is connected.
     */
    public String disconnectMaxTickTime() {
        String macAddr = null;
        XBluetoothGatt maxGatt = null;
        synchronized (this) {
            for (Map.Entry<String, GattItem> entry : mItems.entrySet()) {
                XBluetoothGatt gatt = entry.getValue().gatt;
                if (gatt.isConnected()
                        && (maxGatt == null || gatt.getCountdownTickTime() > maxGatt.getCountdownTickTime())) {
                    maxGatt = gatt;
                    macAddr = entry.getKey();
                }
            }
        }
        if (maxGatt != null) {
            KLog.d(TAG, "disconnectMaxTickTime:" + macAddr);
            maxGatt.clearAll();
            maxGatt.getGatt().disconnect();
        }
        return macAddr;
    }

    /**
     * on: the link is disconnected after COUNTDOWN_TICKS unused; off: it is kept. Turning it on
     * starts the count again.
     */
    public void setCountDownState(String macAddr, boolean on) {
        GattItem item;
        synchronized (this) {
            item = mItems.get(macAddr);
        }
        if (item != null) {
            item.countDown = on;
            if (on) {
                item.gatt.setCountdownTickTimeZero();
            }
        }
    }

    public void startCountDown(XBluetoothGatt gatt) {
        GattItem item = itemOf(gatt);
        if (item != null) {
            gatt.setCountdownTickTimeZero();
            item.countDownStarted = true;
        }
    }

    public boolean isCountdownTimeUp(XBluetoothGatt gatt) {
        GattItem item = itemOf(gatt);
        return item != null && item.countdownTimeUp;
    }

    public boolean isConnectCountOut(XBluetoothGatt gatt) {
        GattItem item = itemOf(gatt);
        return item != null && item.connectCountOut;
    }

    private synchronized GattItem itemOf(XBluetoothGatt gatt) {
        for (GattItem item : mItems.values()) {
            if (item.gatt == gatt) {
                return item;
            }
        }
        return null;
    }

    private void checkTimeouts() {
        ArrayList<GattItem> items;
        synchronized (this) {
            items = new ArrayList<GattItem>(mItems.values());
        }
        for (GattItem item : items) {
            XBluetoothGatt gatt = item.gatt;
            if (gatt.isConnecting() && gatt.mConnOrDsconnIngTickTime >= CONNECT_TIMEOUT_TICKS) {
                item.connectCountOut = true;
            } else if (gatt.isConnected() && item.countDown && item.countDownStarted
                    && gatt.getCountdownTickTime() >= COUNTDOWN_TICKS) {
                item.countdownTimeUp = true;
            } else {
                continue;
            }
            KLog.d(TAG, "time out, disconnect:" + gatt.getGatt().getDevice().getAddress()
                    + (item.countdownTimeUp ? " countdown" : " connect"));
            gatt.setConnectionState(BluetoothProfile.STATE_DISCONNECTING);
            gatt.clearAll();
            gatt.getGatt().disconnect();
        }
    }
}
