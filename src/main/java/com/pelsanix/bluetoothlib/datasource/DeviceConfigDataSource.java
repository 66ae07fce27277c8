package com.pelsanix.bluetoothlib.datasource;

import java.util.HashMap;

/**
 * Settings of the devices linked for the current client; MainService drops them all when its
 * client unregisters.
 */
public class DeviceConfigDataSource {

    private HashMap<String, String> mData = new HashMap<String, String>();
    private static DeviceConfigDataSource mSrcObj = null;

    private DeviceConfigDataSource() {
    }

    public synchronized void clear() {
        mData.clear();
    }

    public static synchronized DeviceConfigDataSource defaultSrc() {
        if (mSrcObj == null) {
            mSrcObj = new DeviceConfigDataSource();
        }
        return mSrcObj;
    }
}
