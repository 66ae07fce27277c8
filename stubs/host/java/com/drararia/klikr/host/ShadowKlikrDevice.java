// Part of the stand-in for the KlikR device: the remote device shadow, so that connectGatt to
// the device's address reaches it (KlikrDevice) while it is powered on.
package com.drararia.klikr.host;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class ShadowKlikrDevice extends ShadowBluetoothDevice {

    @Implementation
    @Override
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
        return connected(super.connectGatt(context, autoConnect, callback));
    }

    @Implementation
    @Override
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback,
            int transport) {
        return connected(super.connectGatt(context, autoConnect, callback, transport));
    }

    @Implementation(minSdk = 26)
    @Override
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback,
            int transport, int phy) {
        return connected(super.connectGatt(context, autoConnect, callback, transport, phy));
    }

    @Implementation(minSdk = 26)
    @Override
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback,
            int transport, int phy, Handler handler) {
        return connected(super.connectGatt(context, autoConnect, callback, transport, phy, handler));
    }

    /**
     * Every connectGatt overload hands the gatt from Robolectric's shadow to KlikrDevice before
     * returning it, where Android's BluetoothDevice would open a link to the real remote device.
     */
    private static BluetoothGatt connected(BluetoothGatt gatt) {
        KlikrDevice.get().onConnectGatt(gatt);
        return gatt;
    }
}
