/*
 * Base activity that binds to a Messenger-based service and exchanges Messages with it. On
 * connect, the connection object registers mMessenger as the reply address and then calls the
 * subclass hook. doUnbindService unregisters before unbinding, and sendMessageToService works only
 * between connect and disconnect.
 */
package com.pelsanix.bluetoothlib.xlib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

public abstract class XBaseServiceActivity extends ActionBarActivity {

	private static final String LOG_TAG = "BaseServiceActivity";
	
	/**
	 * Must be set before binding, because it is the replyTo of both the register and unregister
	 * messages; if it is null, the service gets no reply address.
	 */
	public Messenger mMessenger;
	
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;

	/**
	 * Becomes true as soon as binding is requested, before the service connects, so sending also
	 * needs mService to be non-null.
	 */
	private boolean mIsBound = false;
	private Messenger mService = null;

	protected abstract void onServiceConnection(ComponentName className, IBinder service);
	protected abstract Messenger createMessengerToHandleMessagesFromService();
	public abstract void onServiceDisconnected(ComponentName className);

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			try {
				// Registration is sent before the subclass hook runs. If the send throws
				// RemoteException, the error is ignored and the hook still runs.
				Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
			}

			Log.d("XBase", "onServiceConnection");
			
			onServiceConnection(className, service);
		}

		public void onServiceDisconnected(ComponentName className) {
			// With mService cleared, sendMessageToService returns false until the next connect,
			// even though mIsBound stays true.
			mService = null;
			
			XBaseServiceActivity.this.onServiceDisconnected(className);
		}
	};
	public boolean isBound(){
		return mIsBound;
	}
	public void doBindService(Intent theServiceIntent) {
		bindService(theServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	public void doUnbindService() {
		if (mIsBound) {
			// If the service never connected, the unregister message is skipped and the activity
			// only unbinds.
			if (mService != null) {
				try {
					Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
					msg.replyTo = mMessenger;
					mService.send(msg);
				} catch (RemoteException e) {
				}
			}
			unbindService(mConnection);
			mIsBound = false;
			Log.v(LOG_TAG, "doUnbindService");
		}
	}
	
	public boolean sendMessageToService(int what, int arg1, int arg2, Object obj,Bundle data) {	
		boolean result = false;
		// Returns false when not bound or not yet connected, and also when the send throws.
		// Returns true only after a send that did not throw.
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
	
}
