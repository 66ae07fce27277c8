/*
 * Writes raw bytes to a Bluetooth LE device through one fixed service and characteristic. The
 * device is found by MAC address in the library's shared GATT data source. Each write method
 * returns true for null or empty data without writing, and false when no connection wrapper exists
 * for the address. Otherwise it returns true, even when the characteristic is absent or the write
 * throws; the exception is only logged. Both sendPin overloads build a ">pin <code>" line ending
 * in CRLF and send it through writeOldUpdateData.
 */
package com.drararia.klikr.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.pelsanix.bluetoothlib.bluetooth.XBluetoothGatt;
import com.pelsanix.bluetoothlib.datasource.GattDataSource;
import com.pelsanix.bluetoothlib.util.KLog;
import com.pelsanix.bluetoothlib.uuid.CharacteristicUUID;
import com.pelsanix.bluetoothlib.uuid.ServiceUUID;

import java.util.UUID;

public class BleTools {
	

	public static boolean writeOldUpdateData(String curr_device_mac, byte[] data) {
		KLog.d("macAddr = "+curr_device_mac);
		KLog.d("data length = "+data.length);
		// Fixed write time handed on to writeDataDirect for this path.
		int writeTime = 20;
		return writeSrcDataDirectUpdateData(curr_device_mac, data, writeTime);
	}

	public static boolean writeFirmwareUpdateData(String curr_device_mac,
			byte[] data, int writeTime) {
		return writeSrcDataDirectUpdateData(curr_device_mac, data, writeTime);
	}

	public static boolean writeSrcDataDirectUpdateData(String curr_device_mac,
			byte[] data, int writeTime) {
		if (data == null || data.length <= 0)
			return true;
		GattDataSource mGattSrc = GattDataSource.defaultSrc();

		XBluetoothGatt xgatt = mGattSrc.itemFor(curr_device_mac);

		// Only the wrapper is null-checked; any exception from using the core gatt in the lookup
		// is caught below and the method still returns true.
		BluetoothGatt gatt = mGattSrc.itemForCore(curr_device_mac);

		if (xgatt == null)
			return false;

		// Only the update path resets the wrapper's countdown before writing; writeSrcDataDirect
		// leaves it as it is.
		xgatt.setCountdownTickTimeZero();

		try {
			BluetoothGattCharacteristic text = getCharacteristicByUuid(gatt,
					ServiceUUID.SERVICE_BOLUTEK,
					CharacteristicUUID.BODY_TONER_WRITE);
			if (text != null) {
				xgatt.writeDataDirect(text, data, writeTime);
			}
		} catch (Exception e) {
			Log.e("BLT", e.toString());
		}
		return true;
	}

	/**
	 * Returns null when the device lacks the service or the service lacks the characteristic, so
	 * callers skip the write instead of failing.
	 */
	private static final BluetoothGattCharacteristic getCharacteristicByUuid(
			BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid) {

		BluetoothGattService service = gatt.getService(serviceUuid);

		BluetoothGattCharacteristic text = null;
		if (service != null) {

			text = service.getCharacteristic(characteristicUuid);
		}

		return text;

	}

	public static boolean writeSrcDataDirect(String mdevice_mac,
			byte[] data, int writeTime) {
		if (data == null || data.length <= 0)
			return true;
		GattDataSource mGattSrc = GattDataSource.defaultSrc();

		XBluetoothGatt xgatt = mGattSrc.itemFor(mdevice_mac);

		BluetoothGatt gatt = mGattSrc.itemForCore(mdevice_mac);

		if (xgatt == null)
			return false;

		try {
			BluetoothGattCharacteristic text = getCharacteristicByUuid(gatt,
					ServiceUUID.SERVICE_BOLUTEK,
					CharacteristicUUID.BODY_TONER_WRITE);

			if (text != null) {
				// Always passes a write time of 0 and ignores the writeTime argument.
				xgatt.writeDataDirect(text, data, 0);
			}
		} catch (Exception e) {
			Log.e("BLT", e.toString());
		}

		return true;
	}
	
	/**
	 * Reads the stored pin from preferences and sends it in the same line format as the
	 * two-argument overload.
	 */
	public static void sendPin (Context context ,String currDeviceMac) {
		String pinCode = PreferenceUtils.getPinCode(context);
		// A pin of 1234 gives ">pin 1234\r\n", encoded with the platform default charset.
		String pin = ">pin " +pinCode+"\r\n";
		BleTools.writeOldUpdateData(currDeviceMac, pin.getBytes());
	}

	/**
	 * Sends the given pin code as a ">pin <code>" line.
	 */
	public static void sendPin (String currDeviceMac,String pinCode) {
		BleTools.writeOldUpdateData(currDeviceMac, (">pin " + pinCode + "\r\n").getBytes());
	}


}
