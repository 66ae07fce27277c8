/*
 * Callbacks for raw byte reads and writes, plus reporting of work state and update progress.
 */
package com.pelsanix.bluetoothlib.bluetooth;

public interface ControlDeviceCallBack {
  byte[] readData(int maxSize);
  boolean writeData(byte[] data);
  void responseAskWorkStateOver(UpdateManager.RestData restData);
  void sendUpdateInfo(byte state, int progress, String error);
}
