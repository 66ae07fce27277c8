package com.pelsanix.bluetoothlib.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.util.Log;

import com.pelsanix.bluetoothlib.bluetooth.XBluetoothGatt;
import com.pelsanix.bluetoothlib.datasource.GattDataSource;
import com.pelsanix.bluetoothlib.datasource.NewDeviceDataSource;
import com.pelsanix.bluetoothlib.notify.ControlNotificationCenter;
import com.pelsanix.bluetoothlib.notify.ControlNotify;
import com.pelsanix.bluetoothlib.uuid.CharacteristicUUID;
import com.pelsanix.bluetoothlib.uuid.ServiceUUID;
import com.pelsanix.bluetoothlib.xlib.XLog;

import java.util.UUID;

/****************************************************************
 * 描述: 进行搜寻、连接、断开连接及数据发送操作
 *****************************************************************/
public class BleControl {
    private static final String TAG = "BleControl";
    
    /**
     * Set through setBluetoothAdapter. Until then checkBluetoothDeviceIsRemote always returns
     * false.
     */
    private static BluetoothAdapter mBluetoothAdapter = null;
    
    /**
     * discovery bluetooth and wait for device
     */
    public static void doDiscovery() {
        XLog.d(TAG, "doDiscovery()");
    	
    	// arg1 1 starts scanning, and stopDiscovery sends the same code with 0.
    	ControlNotificationCenter.defaultCenter().notify(
    			ControlNotify.CTL_NOTIFY_DISCOVERY,
    			1, 0);
    }
    
    /**
     * stop discovery bluetooth
     */
    public static void stopDiscovery() {
        XLog.d(TAG, "stopDiscovery()");
    	
    	ControlNotificationCenter.defaultCenter().notify(
    			ControlNotify.CTL_NOTIFY_DISCOVERY,
    			0, 0);
    }
    
    
    /**
     * connect to a device use mac
     *
     * @param macAddr the target device's MAC
     */
    public static void connectMac(String macAddr) {
        KLog.d("connectMac() :"+macAddr);
    	
    	// CTL_NOTIFY_CONNECT carries its action in arg1: 0 disconnects, 1 connects, 2 targets all
    	// devices with a null address, 3 sets the state. Here arg2 1 turns on the disconnect
    	// countdown.
    	ControlNotificationCenter.defaultCenter().notify(
    			ControlNotify.CTL_NOTIFY_CONNECT,
    			1, 1,
    			macAddr);
    }
    
    /**
     * connect to a device use mac
     *
     * @param macAddr the target device's MAC
     * @param isCountdown the target device need countdowm for disconnection
     */
    public static void connectMac(String macAddr,boolean isCountdown) {
        KLog.d("connectMac() :"+macAddr+" isCountdown:"+isCountdown);
    	
    	ControlNotificationCenter.defaultCenter().notify(
    			ControlNotify.CTL_NOTIFY_CONNECT,
    			1, isCountdown ? 1:0,
    			macAddr);
    }
    
    
    /**
     * disconnect a device use mac
     *
     * @param macAddr the target device's MAC
     */
    public static void disconnecttMac(String macAddr) {
        XLog.d(TAG, "disconnecttMac() = " + macAddr);
    	
    	ControlNotificationCenter.defaultCenter().notify(
    			ControlNotify.CTL_NOTIFY_CONNECT,
    			0, 0,
    			macAddr);
    }
    //断开连接并释放资源
    public static void closeMac(String macAddr,boolean isReconnection){
    	XLog.d(TAG, "closeMac() = " + macAddr);
    	
    	// This uses its own code rather than CTL_NOTIFY_CONNECT. arg1 carries isReconnection as 1
    	// or 0.
    	ControlNotificationCenter.defaultCenter().notify(
    			ControlNotify.CTL_NOTIFY_CLOSE_BLE,
    			isReconnection?1:0, 0,
    			macAddr);
    }
    
    /**
     * disconnect all devices
     */
    public static void disconnecttMacAll() {
        XLog.d(TAG, "disconnecttMac() ");
    	
    	ControlNotificationCenter.defaultCenter().notify(
    			ControlNotify.CTL_NOTIFY_CONNECT,
    			2, 0, null);
    }
    
    
    /**
     * set device state
     *
     * @param macAddr the target device 's mac address
     * @param state [true] for service [false] for idle
     */
    public static void setConnectMacState(String macAddr,boolean state) {
        KLog.d(TAG,"setConnectMacState() ");
    	
    	// arg2 is 1 for service and 0 for idle.
    	ControlNotificationCenter.defaultCenter().notify(
    			ControlNotify.CTL_NOTIFY_CONNECT,
    			3, state ? 1:0,
    			macAddr);
    }
    
    /**
     * check if a device has been connected
     *
     * @param macAddr the target device's MAC
     * @return true, has been connected
     * @return false,
     */
    public static boolean isConnectMac(String macAddr) {
        GattDataSource mGattSrc = GattDataSource.defaultSrc();
        XBluetoothGatt gat = mGattSrc.itemFor(macAddr);
        
        XLog.v(TAG, "isConnectMac macAddr:"+macAddr+" gat:"+gat);

        // Both the wrapper and the core gatt must exist, otherwise the result is false. The _dev
        // check only gates the log line.
        if(gat != null){
            BluetoothGatt gatt = mGattSrc.itemForCore(macAddr);
            if(gatt != null){
                BluetoothDevice _dev = gatt.getDevice();
                if(_dev != null){
                    XLog.v(TAG, "isConnectMac macAddr:"+macAddr+" isConnected:"+gat.isConnected());
                }
                //将设备的倒计时重设为0
                gat.setCountdownTickTimeZero();
                return gat.isConnected();
            }
        }
        
        return false;
    }
    
    /**
     * write src data to the device
     *
     * @param macAddr
     * @param data
     * @return [true], writen successfully
     * @return [false],writen fails and the function will not notify the observer
     */
    public static boolean writeSrcData(String macAddr, byte[] data) {
        // true means the write request was posted, not that it reached the device. Null or empty
        // data posts nothing and returns false.
        boolean result = false;
        
        if(data != null && data.length > 0){
        	Bundle bundle = new Bundle();
        	bundle.putByteArray("data", data);
        	
	    	ControlNotificationCenter ctlNotifyCenter = ControlNotificationCenter.defaultCenter();
			ctlNotifyCenter.notify(
					ControlNotify.CTL_NOTIFY_WRITE_DATA,
					0,
					0,
					macAddr,
					bundle);
            
        	result = true;
        }
        
        return result;
    }
    
    public static void setBluetoothAdapter(BluetoothAdapter bluetoothAdapter){
    	mBluetoothAdapter = bluetoothAdapter;
    }
    
    public static boolean checkBluetoothDeviceIsRemote(String address){
    	boolean myOk = false;
    	
    	// This is true only when an adapter has been set and the address was seen while scanning.
    	if(mBluetoothAdapter != null && NewDeviceDataSource.defaultSrc().containFromScan(address)){
    		myOk = true;
    		
			Log.d(TAG, "checkBluetoothDeviceIsRemote is true...");
		}
		else {
			Log.d(TAG, "checkBluetoothDeviceIsRemote is false...");
		}    	
    	
    	return myOk;
    }
    
    
    /**
     * write src data to the device with message
     * @param macAddr
     * @param data, user package
     * @param waitTime, sending waiting timeout value
     */
    public static boolean writeSrcDataDirectWithMsg(String macAddr, byte[] data, int waitTime){
        // This writes straight through the gatt wrapper instead of posting CTL_NOTIFY_WRITE_DATA.
        // It returns false only when no wrapper exists for macAddr. Empty data, a missing
        // characteristic or an exception still return true.
        if(data != null && data.length > 0){
        	GattDataSource mGattSrc = GattDataSource.defaultSrc();
        	
        	XBluetoothGatt gat = mGattSrc.itemFor(macAddr);
        	BluetoothGatt bluetoothGatt = mGattSrc.itemForCore(macAddr);

            if(gat == null){
                return false;
            }

            // Any write attempt resets the device countdown, even if the characteristic lookup
            // then fails.
            gat.setCountdownTickTimeZero();

            // Exceptions, including one from a null core gatt inside getCharacteristicByUuid, are
            // logged and not rethrown.
            try{
                BluetoothGattCharacteristic writeCharacteristic = getCharacteristicByUuid(bluetoothGatt,
                		ServiceUUID.SERVICE_BOLUTEK, CharacteristicUUID.BODY_TONER_WRITE);

                if(writeCharacteristic != null){
                	gat.writeDataDirect(writeCharacteristic, data, waitTime);
                }
            }catch(Exception e){
            	android.util.Log.e("BLT", e.toString());
            }
        }
        
        return true;
    }
    
    /**
     * Returns null when the service is absent or lacks the characteristic. bluetoothGatt must be
     * non-null.
     */
    private final static BluetoothGattCharacteristic getCharacteristicByUuid(BluetoothGatt bluetoothGatt,
    		UUID serviceUuid, UUID characteristicUuid){
        BluetoothGattCharacteristic characteristic = null;

        BluetoothGattService service = bluetoothGatt.getService(serviceUuid);
        if(service != null){
          characteristic = service.getCharacteristic(characteristicUuid);
        }
        
        return characteristic;
    }
}
