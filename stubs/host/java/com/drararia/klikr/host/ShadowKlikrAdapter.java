// Part of the stand-in for the KlikR device: the phone's Bluetooth adapter shadow, so that an LE
// scan sees the device while it is powered on (KlikrDevice).
package com.drararia.klikr.host;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class ShadowKlikrAdapter extends ShadowBluetoothAdapter {
    @RealObject
    private BluetoothAdapter adapter;

    @Implementation
    @Override
    protected boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
        boolean started = super.startLeScan(callback);
        if (started) {
            KlikrDevice.get().advertise(adapter, callback);
        }
        return started;
    }
}
