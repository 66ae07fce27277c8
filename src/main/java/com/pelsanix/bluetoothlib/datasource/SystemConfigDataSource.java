/*
 * Holds one shared map of string settings, created on the first defaultSrc call and seeded with
 * TY_ENABLED set to "1"; values are stored as strings and converted only when read.
 */
package com.pelsanix.bluetoothlib.datasource;

import java.util.HashMap;

public class SystemConfigDataSource {

    public static final String TY_ENABLED = "ENABLED";
    public static final String FW_DEVICE_VERSION = "FW_VERSION"; //裝置韌體版本
    
    private HashMap<String, String> mData = null;
    private static SystemConfigDataSource mSrcObj = null;

    
    private SystemConfigDataSource() {
        mData = new HashMap<String, String>();
        genDefault(mData);
    }

    public String getValue(String keyStr) {
        return mData.get(keyStr);
    }
    
    /**
     * A missing key gives 0; a stored value that is not a decimal integer makes Integer.parseInt
     * throw NumberFormatException.
     */
    public int getIntValue(String keyStr) {
        int _nValue = 0;
        String _strValue = mData.get(keyStr);
        if (_strValue != null) {
            _nValue = Integer.parseInt(_strValue);
        }
        return _nValue;
    }
    
    public boolean getBooleanValue(String keyStr) {
        String _strValue = mData.get(keyStr);
        // Only the exact string "1" counts as true; "true", "0" or a missing key all give false.
        return (_strValue != null) && (_strValue.equals("1"));
    }

    public void setValue(String keyStr, String strValue) {
        mData.put(keyStr, strValue);
    }


    private void genDefault(HashMap<String, String> newMap) {
        newMap.put(TY_ENABLED, "1");
    }
    
    public static SystemConfigDataSource defaultSrc() {
        if (mSrcObj == null) {
            mSrcObj = new SystemConfigDataSource();
        }
        return mSrcObj;
    }
}
