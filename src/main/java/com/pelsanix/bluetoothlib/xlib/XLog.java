/*
 * Wraps android.util.Log behind one static switch. Each level method logs only while mOn is true,
 * and turnOn and turnOff change it for the whole process.
 */
package com.pelsanix.bluetoothlib.xlib;

import android.util.Log;

public class XLog {
	/**
	 * Public and starts on, so callers can also set it directly.
	 */
	public static boolean mOn = true;
	
	public static void v(String tag, String content){
		if (mOn) {
			Log.v(tag, content);	
		}
	}
	
	public static void d(String tag, String content){
		if (mOn) {
			Log.d(tag, content);	
		}
	}
	
	public static void i(String tag, String content){
		if (mOn) {
			Log.i(tag, content);	
		}		
	}
	
	public static void w(String tag, String content){
		if (mOn) {
			Log.w(tag, content);	
		}		
	}
	
	public static void e(String tag, String content){
		if (mOn) {
			Log.e(tag, content);	
		}		
	}
	
	public static void turnOn(){
		mOn = true;
	}
	
	public static void turnOff(){
		mOn = false;
	}
	
	public static boolean isOn(){
		return mOn;
	}
}
