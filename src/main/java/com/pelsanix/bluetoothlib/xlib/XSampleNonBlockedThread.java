package com.pelsanix.bluetoothlib.xlib;

import android.os.Message;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * This is a simple non-blocked thread class to enqueue a Message
 * while the thread is handling another Message.
 * Subclasses poll the queue with fetchMessage or stopRequestArrived.
 */
public class XSampleNonBlockedThread extends Thread {

	protected ArrayBlockingQueue<Message> mMsgQueue = null;
	private volatile boolean mJobOver = false;
	private volatile boolean mRequestStop = false;
	public static final int MSG_EXIT = -2;
	public static final int QUEUE_SIZE = 10;

	public XSampleNonBlockedThread(){
		mMsgQueue = new ArrayBlockingQueue<Message>(QUEUE_SIZE);
	}
	/**
	 * put blocks while QUEUE_SIZE (10) messages are queued; if interrupted while waiting, it keeps
	 * waiting and restores the interrupt status afterwards.
	 */
	public void postMessage(Message msg) {
		boolean interrupted = false;
		while (true) {
			try {
				mMsgQueue.put(msg);
				break;
			} catch (InterruptedException e) {
				interrupted = true;
			} catch (Exception e) {
				break;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}

	protected void clearMsgContent(){
		if(mMsgQueue != null){
			mMsgQueue.clear();
		}
	}
	
	/**
	 * Request to stop work of the thread
	 */
	public void stopWork() {
		// Returns at once when the job is over; otherwise posts MSG_EXIT and waits in join(), so
		// calling it from this thread itself never returns.
		if (isJobOver()) {
			return;
		}
		mRequestStop = true;
		Message msg = Message.obtain();
		msg.what = MSG_EXIT;
		msg.arg1 = 0;
		msg.arg2 = 0;
		postMessage(msg);

		try {
			join();
		} catch (Exception e) {
		}
	}

	protected void setJobOver(){
		mJobOver = true;
	}
	
	public boolean isJobOver() {
		return mJobOver;
	}

	/**
	 * Consumes one queued message without waiting; a non-exit message taken here is discarded, not
	 * returned.
	 */
	protected boolean stopRequestArrived(){
		boolean stopRequested = false;
		
		Message msg = null;
		try {
			msg = (Message) mMsgQueue.poll();
		} catch (Exception e) {
		}
		
		if (msg != null){
			if (MSG_EXIT == msg.what) {
				stopRequested = true;
			}			
		}
		
		return stopRequested;
	}
	
	protected boolean requestStop(){
		return mRequestStop;
	}
	
	/**
	 * Returns null at once when the queue is empty.
	 */
	protected Message fetchMessage(){
		Message msg = null;
		
		try {
			msg = (Message) mMsgQueue.poll();
		} catch (Exception e) {
		}
		
		return msg;
		
	}
}
