/*
 * Runs the Bluetooth device search screen. Messages from the service reach IncomingHandler, which
 * first rebroadcasts each one through the connection notification center and then reacts to it.
 * serviceConntection registers mConnectionHandler and mControlNotifyHandler with the notification
 * centers, and it must run before they can react. If Bluetooth is off, the user is asked to enable
 * it, and activityResult then asks the service to start discovery unless the user cancelled.
 * Discovery results are scanned for a name containing mNewBluetensName, and that device's address
 * is remembered and connected. A connection report with non-zero arg1 opens the device type screen
 * and finishes the activity.
 */
package com.drararia.klikr.presenter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.pelsanix.bluetoothlib.bluetooth.BluetensShell;
import com.pelsanix.bluetoothlib.datasource.NewDeviceDataSource;
import com.pelsanix.bluetoothlib.notify.ConnectionNotificationCenter;
import com.pelsanix.bluetoothlib.notify.ControlNotificationCenter;
import com.pelsanix.bluetoothlib.util.BleControl;
import com.pelsanix.bluetoothlib.util.KLog;
import com.pelsanix.bluetoothlib.xlib.XLog;
import com.drararia.klikr.R;
import com.drararia.klikr.view.SearchDevicesActivity;
import com.drararia.klikr.view.SelectDeviceTypeActivity;
import com.pelsanix.bluetoothlib.notify.ConnectionNotify;
import com.pelsanix.bluetoothlib.notify.ControlNotify;

public class SearchDevicePresenter {
	public final String TAG = "SearchDevicePresenter";
	/**
	 * Request code sent with the enable-Bluetooth intent; activityResult matches it so that only a
	 * cancelled enable request shows the toast.
	 */
	private final int REQUEST_ENABLE_BT = 1;
	private SearchDevicesActivity context;
	
	private BluetensShell bluetensShell;
	/**
	 * Address of the chosen device: null until a device whose name contains mNewBluetensName turns
	 * up, after which discovery results are matched by this address only.
	 */
	private String mDefBluensMac = null;
	/**
	 * Matched with contains, so any device name that includes this text qualifies, not only an
	 * exact match.
	 */
	private final String mNewBluetensName = "xjb2";
	
	/**
	 * Every control notification is forwarded to the service through the activity before the
	 * switch runs. Returning false lets the Handler's own handleMessage run, which this Handler
	 * does not override.
	 */
	private Handler mControlNotifyHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			XLog.v(TAG, "mControlNotifyHandler sendMessageToService:" + msg.what);
			context.sendMessageToService(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
			switch (msg.what) {
			case ControlNotify.CTL_NOTIFY_CONNECT:
				if (msg.arg1 == 0) {
				} 
				
				if ( 1 == msg.arg1 ) {
				}
				
				break;

			default:
				break;
			}
			return false;
		}
	});
	
	public SearchDevicePresenter(SearchDevicesActivity context){
		this.context=context;
	}
	
	/**
	 * Each call builds a new IncomingHandler, bound by the no-argument Handler constructor to the
	 * looper of the calling thread.
	 */
	public IncomingHandler getIncomHanlder(){
        return new IncomingHandler();
    }
	/**
	 * The control center is reset before this presenter is added to it. The connection center is
	 * not reset, so its observer is only added.
	 */
	public void serviceConntection(){
		ControlNotificationCenter ctlNotifyCenter = ControlNotificationCenter.defaultCenter();
		ctlNotifyCenter.reset();
		ctlNotifyCenter.addObserver(this, mControlNotifyHandler);
		ConnectionNotificationCenter connNotifyCenter = ConnectionNotificationCenter.defaultCenter();
		connNotifyCenter.addObserver(this, mConnectionHandler);
	}
	/**
	 * Only the control center is reset; the mConnectionHandler observer added in
	 * serviceConntection stays with the connection center.
	 */
	public void serviceDisconnected(){
		ControlNotificationCenter ctrlNotifyCenter = ControlNotificationCenter.defaultCenter();
		ctrlNotifyCenter.reset();
	}
	
	/**
	 * Any result other than a cancelled enable request, including other request codes, asks the
	 * service to start discovery.
	 */
	public void activityResult(int requestCode, int resultCode, Intent data){
		Log.d(TAG, "onActivityResult");
		// When the request to enable Bluetooth was cancelled
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(context, R.string.bluetooth_not_enable,
					Toast.LENGTH_LONG).show();
		}
		else {
			context.sendMessageToService(ControlNotify.CTL_NOTIFY_DISCOVERY, 0, 0, null, null);
		}
	}
	
	/**
	 * The rebroadcast comes before the switch, so mConnectionHandler, if registered, sees a
	 * message before this handler acts on it.
	 */
	public class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			ConnectionNotificationCenter connNotifyCenter = ConnectionNotificationCenter.defaultCenter();
			connNotifyCenter.notify(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData());
			XLog.v(TAG, "IncomingHandler :" + msg.what);
			Intent enableBtIntent;
			switch (msg.what) {
			
			case ConnectionNotify.CONN_NOTIFY_BT_CHECK_RET:
				// 如果蓝牙没有亮起，发出Intent提示开启蓝牙
				if (msg.arg1 == 0) {
					enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					context.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				} else {
					KLog.d("BleControl", "doDiscovery");
					BleControl.doDiscovery();
				}
				break;
			case ConnectionNotify.CONN_NOTIFY_CONNECTION:
				// msg.obj is cast to String for the log, so this message must carry a String or
				// null in obj.
				XLog.e(TAG, "CONN_NOTIFY_CONNECTION arg1:" + msg.arg1 + " " + (String)(msg.obj));
				if ( 1==msg.arg1 ) {
				} else if ( 0 == msg.arg1 ) {
				}
				break;
			case ConnectionNotify.CONN_NOTIFY_DATA_RECEIVED:
				msg.getData();
				break;
			default:
				break;
			}
		}
	};
	private byte STOP_TYPE_NONE = 0;
	private byte STOP_TYPE_USER_STOP = 1;
	private byte STOP_TYPE_TIME_OVER = 2;
	private byte STOP_TYPE_DEVICES_STOP = 3;
	private byte STOP_TYPE_CONNECT_FINAL = 4;
	private byte STOP_TYPE_READ_DATA_FINAL = 5;
	private byte STOP_TYPE_UPDATE = 6;
	
	private byte mBluetensStopType=STOP_TYPE_NONE;
	
	/**
	 * Picks the device to connect from discovery results and, once a connection is reported,
	 * leaves the screen.
	 */
	private final Handler mConnectionHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			XLog.v(TAG, "mConnectionHandler :" + msg.what);
			switch (msg.what) {
			case ConnectionNotify.CONN_NOTIFY_DISCOVERY:
				XLog.e(TAG, "ConnectionNotify.CONN_NOTIFY_DISCOVERY");
				NewDeviceDataSource mNewDevices=NewDeviceDataSource.defaultSrc();
				int nMax =mNewDevices.count();
				
				// Every discovered device is rechecked on each notification. Example with
				// mDefBluensMac null and devices "tv" and "xjb2-01": "tv" fails the name test,
				// "xjb2-01" matches, so its address is stored and connected. On later passes that
				// address takes the else branch, which stops discovery and connects again.
				for (int n=0; n<nMax; n++) 
				{
					NewDeviceDataSource.ExtBluetoothDevice extBD = mNewDevices.itemAtIndex(n);
					BluetoothDevice bd = extBD.bluetoothDevice;
					String name = bd.getName();
					String address = bd.getAddress();
					
					// Unnamed devices are skipped because only the name can select a device.
					if (name==null || name.isEmpty()) {
						continue;
					}
					// The first name match in a pass sets the address, so later devices in the
					// same pass go through the address comparison. Discovery is not stopped on
					// this first connect.
					if (mDefBluensMac==null || mDefBluensMac.isEmpty()) {
						// 带有指定名字的设备：
						if(name.contains(mNewBluetensName)) {
							mDefBluensMac = address;
							BleControl.connectMac(mDefBluensMac);
						}
					} else {
						{
						if( mDefBluensMac.equals(address) ) {
							BleControl.stopDiscovery(); //确定要连这台了，先停止搜索
							BleControl.connectMac(mDefBluensMac);
						}
						}
					}
				}
				break;
			case ConnectionNotify.CONN_NOTIFY_CONNECTION:
				// Any non-zero arg1 counts as connected; zero is ignored here.
				if ( msg.arg1 != 0 ) {
					BleControl.stopDiscovery(); //确定要连这台了，先停止搜索
					mBluetensStopType = STOP_TYPE_NONE;
					//连接成功，直接跳转下一个界面
					Log.d(TAG, "连接成功");
					// The device is disconnected before the next screen opens.
					BleControl.disconnecttMac(mDefBluensMac);
					connectSuccess();
				} 
				break;
			}
			return false;
		}
	});
	
	/**
	 * The room id is read from the activity for the next screen. Finishing removes the search
	 * screen from the back stack.
	 */
	public void connectSuccess(){
		//跳转至成功连接至设备的页面选择设备
		Intent intent = new Intent(context,SelectDeviceTypeActivity.class);
		intent.putExtra("room_id", context.getRoomId());
		context.startActivity(intent);
		context.finish();
	}
}
