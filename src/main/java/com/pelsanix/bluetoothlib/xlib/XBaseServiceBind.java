/*
 * Binds any Context to a Messenger-based service without needing an Activity, and turns discovery
 * and connect requests into ControlNotificationCenter notifications. The constructor wraps the
 * incoming-message Handler in the Messenger used as replyTo. On each connect it registers that
 * Messenger, resets the notification center, adds the connection Handler as an observer and asks
 * the service to check Bluetooth. On disconnect it resets the center again.
 */
package com.pelsanix.bluetoothlib.xlib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.pelsanix.bluetoothlib.notify.ControlNotificationCenter;
import com.pelsanix.bluetoothlib.notify.ControlNotify;

/**
 * Common service binding/unbinding/send message module function
 */
public class XBaseServiceBind {

	private static final String LOG_TAG = "XBaseServiceBind";

	/**
	 * Used for binding and unbinding, and passed to the notification center as the observer's
	 * context.
	 */
	private Context mContext;

	private Messenger mMessenger = null;
	
	/**
	 * Handed to the notification center as an observer every time the service connects.
	 */
	private Handler mServerConnectHandler;

	public static final int MSG_REGISTER_CLIENT = 1;

	public static final int MSG_UNREGISTER_CLIENT = 2;

	/**
	 * Set true when binding is requested, not when the service connects; the send methods also
	 * check mService.
	 */
	private boolean mIsBound = false;

	private Messenger mService = null;

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			try { 
				Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
			}

			// Runs after registration, so the service already has the reply Messenger when the
			// Bluetooth check arrives.
			onServiceConnection(className, service, mServerConnectHandler);
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;

			XBaseServiceBind.this.onServiceDisconnected(className);
		}
	};

	public XBaseServiceBind(Context cxt,
			Handler messageHandleFromService, Handler serviceConnectinHandler) {
		mContext = cxt;
		mServerConnectHandler = serviceConnectinHandler;
		mMessenger = createMessengerToHandleMessagesFromService(messageHandleFromService);
	}

	public Messenger createMessengerToHandleMessagesFromService(Handler target) {
		Messenger aNewMessenger = new Messenger(target);
		return aNewMessenger;
	}

	/**
	 * On every connect or reconnect, resets the shared center before adding the observer, then
	 * sends CTL_NOTIFY_CHECK_BT_ENABLED. That send succeeds only because mService was set just
	 * before and mIsBound was set by doBindService.
	 */
	protected void onServiceConnection(ComponentName className, IBinder service, Handler serverConnectHandler) {
		ControlNotificationCenter ctlNotifyCenter = ControlNotificationCenter
				.defaultCenter();
		ctlNotifyCenter.reset();
		ctlNotifyCenter.addObserver(mContext, serverConnectHandler);
		sendMessageToService(ControlNotify.CTL_NOTIFY_CHECK_BT_ENABLED, 0, 0, null, null);		
	}


	/**
	 * Public, and also called from the connection object when the service drops. It only resets
	 * the shared center and leaves mIsBound unchanged.
	 */
	public void onServiceDisconnected(ComponentName className) {
		ControlNotificationCenter ctlNotifyCenter = ControlNotificationCenter
				.defaultCenter();
		ctlNotifyCenter.reset();
	}


	public boolean isBound() {
		return mIsBound;
	}

	public void doBindService(Intent theServiceIntent) {

		mContext.bindService(theServiceIntent, mConnection,Context.BIND_AUTO_CREATE);
		
		// Set even if bindService fails to bind, so isBound reports the request, not a live
		// connection.
		mIsBound = true;
	}

	public void doUnbindService() {
		if (mIsBound) {
			// When the service never connected, no unregister message is sent, but the unbind
			// still happens.
			if (mService != null) {
				try {
					Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
					msg.replyTo = mMessenger;
					mService.send(msg);
				} catch (RemoteException e) {
				}
			}
			mContext.unbindService(mConnection);
			mIsBound = false;
			Log.v(LOG_TAG, "doUnbindService");
		}
	}

	/*
	 * send message to the bound service
	 */
	public boolean sendMessageToService(int what, int arg1, int arg2,
			Object obj, Bundle data) {
		boolean result = false;
		// Returns false unless bound and connected, or when the send throws RemoteException.
		if (isBound() && mService != null) {
			result = true;
			try {
				Message msg = Message.obtain();
				msg.what = what;
				msg.arg1 = arg1;
				msg.arg2 = arg2;
				msg.obj = obj;
				msg.setData(data);
				mService.send(msg);
			} catch (RemoteException e) {
				result = false;
			}
		}
		return result;
	}

	//
	// 开启发现周边设备
	//
	public void doDiscovery() {
		XLog.d(LOG_TAG, "doDiscovery()");

		// Start and stop of discovery both notify CTL_NOTIFY_DISCOVERY and differ only in arg1: 1 here, 0 in
		// stopDiscovery.
		ControlNotificationCenter.defaultCenter().notify(
				ControlNotify.CTL_NOTIFY_DISCOVERY, 1, 0);
	}

	public void stopDiscovery() {
		XLog.d(LOG_TAG, "stopDiscovery()");

		ControlNotificationCenter.defaultCenter().notify(
				ControlNotify.CTL_NOTIFY_DISCOVERY, 0, 0);
	}

	/**
	 * Goes through the notification center rather than sendMessageToService, so it does not check
	 * the binding state.
	 */
	public void connectMac(String macAddr, boolean isConnect) {
		XLog.d(LOG_TAG, "connectMac() macAddr:" + macAddr + " isConnect:"
				+ isConnect);
		ControlNotificationCenter ctlNotifyCenter = ControlNotificationCenter
				.defaultCenter();
		// Connect and disconnect both notify CTL_NOTIFY_CONNECT with the MAC address as the object; arg1 is 1 to
		// connect and 0 to disconnect.
		if (isConnect) {
			ctlNotifyCenter
					.notify(ControlNotify.CTL_NOTIFY_CONNECT, 1, 0, macAddr);
		} else {
			ctlNotifyCenter
					.notify(ControlNotify.CTL_NOTIFY_CONNECT, 0, 0, macAddr);
		}
	}
}
