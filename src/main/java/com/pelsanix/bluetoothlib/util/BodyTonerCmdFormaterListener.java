/*
 * Callback that receives a formatted command byte array and its target device address.
 */
package com.pelsanix.bluetoothlib.util;

public interface BodyTonerCmdFormaterListener {
    void OnCommandReady(byte[] command, String address);
}
