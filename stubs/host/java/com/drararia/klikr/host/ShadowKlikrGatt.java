// Part of the stand-in for the KlikR device: the GATT link shadow, so that what the app writes
// to the device reaches it (KlikrDevice) before Robolectric reports the write done.
package com.drararia.klikr.host;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ShadowKlikrGatt extends ShadowBluetoothGatt {
    @RealObject
    private BluetoothGatt gatt;

    @Implementation(minSdk = 26)
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        KlikrDevice.get().onWrite(gatt, characteristic, characteristic.getValue());
        return super.writeCharacteristic(characteristic);
    }

    @Implementation(minSdk = 33)
    @Override
    protected int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
        KlikrDevice.get().onWrite(gatt, characteristic, value);
        return super.writeCharacteristic(characteristic, value, writeType);
    }
}
