/*
 * Runs a listener's background step on a new thread, then sends a message so its update step runs
 * on the handler's thread.
 */
package com.drararia.klikr.utils;

import android.os.Handler;
import android.os.Message;

public class MyAsyncTool {
	/**
	 * The handler binds to the Looper of the thread that constructs this object, so build it on
	 * the UI thread for update to run there.
	 */
	private Handler handler = new Handler (new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (listenr != null) {
				listenr.update();
			}
			return false;
		}
	});
	
	private Thread mThread = new Thread(new Runnable() {
		@Override
		public void run() {
			if (listenr != null) {
				listenr.background();
				handler.sendEmptyMessage(0);
			}
		}
	});
	
	public void UIchange ( Runnable runnable ) {
		handler.post(runnable);
	}
	
	private AysncListenr listenr;
	/**
	 * Each instance can run once; a second call starts the same Thread again and throws
	 * IllegalThreadStateException.
	 */
	public void execute (AysncListenr listenr) {
		this.listenr = listenr;
		mThread.start();
	}
	public static interface AysncListenr {
		void background ();
		void update ();
	}
}
