/*
 * Drives a firmware update for the device whose address is held in macAddr and reports to an
 * UpdateFirmActivity. After addConnectionNotificationCenterHandler registers mConnectionHandler,
 * discovery results trigger a connection to the matching device. A reported connection starts
 * FirmwareUpdate half a second later, and incoming device data is fed to it. FirmwareUpdate
 * answers through deviceCallBack, which writes bytes over BLE and turns state codes into activity
 * calls. The success flag links the callback and the handler so the disconnect after a finished
 * update shows no failure dialog.
 */
package com.drararia.klikr.presenter;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pelsanix.bluetoothlib.bluetooth.ControlDeviceCallBack;
import com.pelsanix.bluetoothlib.bluetooth.UpdateManager;
import com.pelsanix.bluetoothlib.datasource.NewDeviceDataSource;
import com.pelsanix.bluetoothlib.notify.ConnectionNotificationCenter;
import com.pelsanix.bluetoothlib.util.BleControl;
import com.pelsanix.bluetoothlib.util.KLog;
import com.pelsanix.bluetoothlib.xlib.XLog;
import com.drararia.klikr.update.FirmwareUpdate;
import com.drararia.klikr.utils.BleTools;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.utils.constant.Constant;
import com.drararia.klikr.view.UpdateFirmActivity;
import com.drararia.klikr.view.dialog.LoadingBar;
import com.pelsanix.bluetoothlib.notify.ConnectionNotify;

public class UpdateFirmPresenter {
   private  final String TAG = "UpdatePresenter";
   private final String defaultDeviceName = "KlickR";
   private UpdateFirmActivity context;
   private FirmwareUpdate mFirmwareUpdate;
   private LoadingBar loadingBar;
   private boolean isFinised = false;
   private String macAddr;
   private boolean success;
   private long showTime;

   private final Handler mConnectionHandler= new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			XLog.v(TAG, "mConnectionHandler :" +msg.what);
			switch(msg.what)
			{
				// device discovery notification
				case ConnectionNotify.CONN_NOTIFY_DISCOVERY:
				{
					XLog.e(TAG, "ConnectionNotify.CONN_NOTIFY_DISCOVERY");
					NewDeviceDataSource mNewDevices = NewDeviceDataSource.defaultSrc();
			        int nMax = mNewDevices.count();
			        // With no target address there is nothing to match, so the scan list is not
			        // walked.
			        if (TextUtils.isEmpty(macAddr)) return false;
			        for(int n=0;n <nMax ; n++)
			        {
			        	NewDeviceDataSource.ExtBluetoothDevice extBD = mNewDevices.itemAtIndex(n);
			        	BluetoothDevice bd = extBD.bluetoothDevice;
			        	String name = bd.getName();
			        	String address = bd.getAddress();
			        	if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(address) && Constant.isSelfDeviceName(name)){
			        		// Matching is by substring: macAddr must contain the scanned address,
			        		// and the connect call uses macAddr itself; every matching entry
			        		// issues its own connect call.
			        		if (macAddr.contains(address))
							BleControl.connectMac(macAddr, false);
			        	}
			        }
			        break;
				}
				// connection state notification, arg1 == 0 means disconnected
				case ConnectionNotify.CONN_NOTIFY_CONNECTION:
				{
					// A disconnect before success means the update did not finish; once state 5
					// has set success, the planned disconnect is ignored here.
					if (msg.arg1 == 0 && !success) {
						context.showFailDialog();
					}
					if (msg.arg1 != 0) {
						isFinised = false;
						BleControl.stopDiscovery();
						KLog.d("connect success");
						// Discovery is stopped first, then the update starts 500 ms after the link
						// is reported up, using the stored pin code.
						mConnectionHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mConnectionHandler.removeCallbacks(this);
								mFirmwareUpdate.firmwareUpdateStart(PreferenceUtils.getPinCode(context), deviceCallBack);
							}
						},500);
					}
					break;
				}
				// data received from the device
				case ConnectionNotify.CONN_NOTIFY_DATA_RECEIVED:{
					Bundle bundle = msg.getData();
					if (bundle != null) {
						byte[] value =bundle.getByteArray("data");
						String str = new String(value);
						Log.d(TAG, "str = "+str);
						// Incoming bytes reach FirmwareUpdate only while isFinised is false; the
						// connect branch resets it for each new connection.
						if (!isFinised) {
							mFirmwareUpdate.resultDataOpter(value);
						}
					}
				}
			}
			return false;
		}
	});

   private ControlDeviceCallBack deviceCallBack = new ControlDeviceCallBack() {
	    @Override
		public boolean writeData(byte[] data) {
	    	if (data.length <10) {
		    											KLog.d(" ControlDeviceCallBack writeData:"+new String(data));
	    	}
	    	String ss = new String(data);
	    	if (ss.contains("ota"))
	    	{
	    		Log.d(TAG, ss);
	    	}
			// Every payload goes out through BleTools with 20 as the last argument, and true is
			// returned unconditionally.
			BleTools.writeSrcDataDirectUpdateData(macAddr, data, 20);
			return true;
		}

		@Override
		public byte[] readData(final int l) {
			return new byte[0];
		}

		@Override
		public void sendUpdateInfo(final byte state, final int progress, final String msgInfo) {
			// View changes are posted to the activity's UI thread, since Android views must be
			// touched there.
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (state) {
					case 1:
						context.setUpdateText(msgInfo);
						break;
					case 2:
						context.setUpdateText(msgInfo);											
						break;
					case 3:
						context.setUpdateText(msgInfo);
						break;
					case 4:
						context.refreshProgress(progress);
						break;
					case 5:							
						context.setUpdateText(msgInfo);
						// Set before disconnecting so the handler's disconnect branch skips the
						// failure dialog.
						success = true;
						BleControl.disconnecttMac(macAddr);
						loadingBar.show();
						// The loading bar stays up for 10 s (10*1000 ms) after the disconnect,
						// then the success dialog replaces it.
						mConnectionHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								loadingBar.close();
								mConnectionHandler.removeCallbacks(this);
								context.showSuccessDialog();
							}
						}, 10*1000);
						break;
					case 6:
						context.setUpdateText(msgInfo);
						context.showFailDialog();
						break;										
					default:
						break;
					}
				}
			});
		}

		@Override
		public void responseAskWorkStateOver(UpdateManager.RestData restData) {

		}
	};

   /**
    * The handler and callback rely on the activity, FirmwareUpdate and loading bar created here;
    * the bar cannot be cancelled by the user.
    */
   public UpdateFirmPresenter(UpdateFirmActivity context){
	   this.context = context;
	   mFirmwareUpdate = new FirmwareUpdate(context, null);
	   loadingBar = new LoadingBar(context);
	   loadingBar.setCancelable(false);
   }

	/**
	 * Sets only the address; the activity, FirmwareUpdate and loading bar stay null, so the update
	 * and notification methods need the activity constructor.
	 */
	public UpdateFirmPresenter(String macAddress) {
		this.macAddr = macAddress;
	}

	public void setMacAddr(String macAddress) {
		this.macAddr = macAddress;
	}

   public void addConnectionNotificationCenterHandler() {
		ConnectionNotificationCenter connNotifyCenter = ConnectionNotificationCenter.defaultCenter();
		connNotifyCenter.addObserver(context, mConnectionHandler);
   }

   public void removeNotication() {
	   ConnectionNotificationCenter.defaultCenter().removeObserver(context);
	   BleControl.stopDiscovery();
	   mFirmwareUpdate.firmwareUpdateExit();
   }

   public void searchDevice() {
	   KLog.d("BleControl", "doDiscovery");
	   BleControl.doDiscovery();
   }

	public void startUpdate(){
		mFirmwareUpdate.firmwareUpdateStart(deviceCallBack);
	}

	/**
	 * An empty address is ignored, and if the device is already connected, macAddr keeps its old
	 * value.
	 */
	public void connectDevice(String mac) {
		if (!TextUtils.isEmpty(mac)) {
			if (!BleControl.isConnectMac(mac)) {
				macAddr = mac;
				BleControl.connectMac(mac, false);
			}
		}
	}
	/**
	 * Disconnects only a currently connected device, but exits the firmware update in every case.
	 */
	public void closeConnection() {
		if (!TextUtils.isEmpty(macAddr)) {
			if (BleControl.isConnectMac(macAddr)) {
				BleControl.disconnecttMac(macAddr);
			}
		}
		mFirmwareUpdate.firmwareUpdateExit();
	}


}
