/*
 * Lets an UpdateActivity pick a device from a scanned list and run a firmware update on it. After
 * addConnectionNotificationCenterHandler registers mConnectionHandler, each discovery message
 * rebuilds the list shared with the activity and asks it to refresh. connectDevice connects the
 * chosen device. A reported connection starts FirmwareUpdate half a second later, and a reported
 * disconnect restarts scanning. FirmwareUpdate sends bytes out through deviceCallBack and reports
 * each state as text on the activity.
 */
package com.drararia.klikr.presenter;

import android.app.Dialog;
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
import com.pelsanix.bluetoothlib.util.XByteFormat;
import com.pelsanix.bluetoothlib.xlib.XLog;
import com.drararia.klikr.update.FirmwareUpdate;
import com.drararia.klikr.update.IRUpdateUtils;
import com.drararia.klikr.utils.BleTools;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.utils.constant.Constant;
import com.drararia.klikr.view.UpdateActivity;

import java.util.List;
import com.pelsanix.bluetoothlib.notify.ConnectionNotify;

public class UpdatePresenter {
   private  final String TAG = "UpdatePresenter";
   private final String defaultDeviceName = "KlickR";
   private UpdateActivity context;
   private IRUpdateUtils updateUtils;
   private FirmwareUpdate mFirmwareUpdate;
   private Dialog progress1;
   private boolean isFinised = false;
   private int total;
   private String macAddr;
   private long showTime;
   /**
    * Same list instance the activity passed in, so the clear and add calls here are what the
    * activity sees on refresh.
    */
   private List<BluetoothDevice> list;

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
			        // The list is rebuilt from the whole data source each time rather than
			        // appended to, so entries no longer in the source disappear.
			        list.clear();
			        for(int n=0;n <nMax ; n++)
			        {
			        	NewDeviceDataSource.ExtBluetoothDevice extBD = mNewDevices.itemAtIndex(n);
			        	BluetoothDevice bd = extBD.bluetoothDevice;
			        	String name = bd.getName();
			        	String address = bd.getAddress();
			        	if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(address) && Constant.isSelfDeviceName(name)){
			        		list.add(bd);
			        	}
			        }
			        context.refresh();
			        break;
				}
				// connection state notification, arg1 == 0 means disconnected
				case ConnectionNotify.CONN_NOTIFY_CONNECTION:
				{
					// A disconnect starts a new scan, and its discovery messages repopulate the
					// list.
					if (msg.arg1 == 0) {
						KLog.d("重连");
						KLog.d("BleControl", "doDiscovery");
						BleControl.doDiscovery();
					}
					if (msg.arg1 != 0) {
						isFinised = false;
						BleControl.stopDiscovery();
						closeProgress();
						// The update begins 500 ms after the connect report, using the stored pin
						// code.
						mConnectionHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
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
						// Device bytes reach FirmwareUpdate only while isFinised is false; the
						// connect branch resets it.
						if (!isFinised) {
							mFirmwareUpdate.resultDataOpter(value);
						}
					}
				}
			}
			return false;
		}
	});

   /**
    * Keeps the progress dialog up for at least 20 s after showTime: a run within 20000 ms reposts
    * itself 20 s later, and a later run dismisses the dialog. Example: showTime 0, a run at 5000
    * ms reposts for 25000 ms, and that run closes it.
    */
   private Runnable close = new Runnable() {
	@Override
	public void run() {
		if (System.currentTimeMillis() - showTime < 20000) {
			mConnectionHandler.postDelayed(this, 20000);
		}else {
			if (progress1 != null && progress1.isShowing()) {
				closeProgress();
			}
		}
	}
	};

   private ControlDeviceCallBack deviceCallBack = new ControlDeviceCallBack() {
	    @Override
		public boolean writeData(byte[] data) {
	    	// Short payloads are logged as text and longer ones through XByteFormat.bytesToStr;
	    	// both go out through BleTools.writeFirmwareUpdateData with 20 as the last argument,
	    	// and true is returned unconditionally.
	    	if (data.length <10) {
	    		Log.d(TAG, " ControlDeviceCallBack writeData:"+new String(data));
	    	} else {
	    		XLog.i(TAG, "writeData:"+XByteFormat.bytesToStr(data, 0, data.length));
	    	}
	    	String ss = new String(data);
	    	if (ss.contains("ota"))
	    	{
	    		Log.d(TAG, ss);
	    	}
			BleTools.writeFirmwareUpdateData(macAddr, data, 20);
			return true;
		}

		@Override
		public byte[] readData(final int l) {
			return new byte[0];
		}

		@Override
		public void sendUpdateInfo(final byte state, final int progress, final String msgInfo) {
			// Each state from 1 to 6 only shows msgInfo on the UI thread; progress is not
			// displayed and other states change nothing.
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
							context.setUpdateText(msgInfo);
							break;
						case 5:
							context.setUpdateText(msgInfo);
							break;
						case 6:
							context.setUpdateText(msgInfo);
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
    * The list must be non-null, since the discovery branch clears it without a check.
    */
   public UpdatePresenter(final UpdateActivity context, List<BluetoothDevice> list){
	   this.list = list;
	   this.context = context;
	   mFirmwareUpdate = new FirmwareUpdate(context, null);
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


	private Runnable connect = new Runnable() {
		@Override
		public void run() {
			showLoading(0);
		}
	};
   public void showLoading(int id) {
   }

   /**
    * Dismisses only when a dialog exists and is showing, so repeated calls do nothing.
    */
   private void closeProgress() {
	   if (progress1 != null && progress1.isShowing()) {
		   Log.d(TAG, "close progress");
		   progress1.dismiss();
	   }
   }

	/**
	 * If macAddr names a connected device, it is disconnected first, then macAddr is replaced.
	 * Example: with A connected, connectDevice(B) disconnects A, stores B and connects B; an empty
	 * mac changes nothing.
	 */
	public void connectDevice(String mac) {
		if (!TextUtils.isEmpty(mac)) {
			if (!TextUtils.isEmpty(macAddr) && BleControl.isConnectMac(macAddr)) {
				BleControl.disconnecttMac(macAddr);
			}
			macAddr = mac;
			if (!BleControl.isConnectMac(mac)) {
				BleControl.connectMac(mac, false);
			}
		}
	}
	/**
	 * Unlike removeNotication, this leaves the FirmwareUpdate session alone and only drops the
	 * link to macAddr if it is connected.
	 */
	public void closeConnection() {
		if (!TextUtils.isEmpty(macAddr)) {
			if (BleControl.isConnectMac(macAddr)) {
				BleControl.disconnecttMac(macAddr);
			}
		}
	}

}
