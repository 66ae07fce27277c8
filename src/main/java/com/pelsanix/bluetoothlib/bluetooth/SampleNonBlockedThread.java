/*
 * Base thread that receives android Message objects through a queue holding ten: other threads
 * post with postMessage, while the subclass run loop polls without blocking through fetchMessage
 * or stopRequestArrived. stopWork sets the stop flag, posts MSG_EXIT and joins, so the subclass
 * must end run on either signal and call setJobOver to mark completion.
 */
package com.pelsanix.bluetoothlib.bluetooth;

import android.os.Message;

import java.util.concurrent.ArrayBlockingQueue;

public class SampleNonBlockedThread extends Thread {
	public static final int QUEUE_SIZE = 10;
	public static final int MSG_EXIT = -2;

	protected ArrayBlockingQueue<Message> mMsgQueue = null;
	private volatile boolean mJobOver = false;
	private volatile boolean mRequestStop = false;

	public SampleNonBlockedThread() {
		mMsgQueue = new ArrayBlockingQueue<Message>(QUEUE_SIZE);
	}

	/**
	 * Blocks while the queue is full; if interrupted, keeps waiting and restores the interrupt status afterwards.
	 */
	public void postMessage(Message msg) {
		boolean interrupted = false;
		while (true) {
			try {
				mMsgQueue.put(msg);
				break;
			} catch (InterruptedException ex) {
				interrupted = true;
			} catch (Exception ex) {
				break;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}

	protected void clearMsgContent() {
		if (null != mMsgQueue) {
			mMsgQueue.clear();
		}
	}

	/**
	 * Blocks the caller until this thread ends; returns at once after setJobOver has run.
	 */
	public void stopWork() {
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
			this.join();
		} catch (Exception ex) {
		}
	}

	protected void setJobOver() {
		mJobOver = true;
	}

	public boolean isJobOver() {
		return mJobOver;
	}

	/**
	 * Takes one queued message, or none when the queue is empty; any message other than MSG_EXIT
	 * taken here is discarded.
	 */
	protected boolean stopRequestArrived() {
		boolean bRet = false;
		Message msg = null;
		try {
			msg = mMsgQueue.poll();
		} catch (Exception ex) {

		}
		if (null != msg && MSG_EXIT == msg.what) {
			bRet = true;
		}
		return bRet;
	}

	protected boolean requestStop() {
		return mRequestStop;
	}

	protected Message fetchMessage() {
		Message msg = null;
		try {
			msg = mMsgQueue.poll();
		} catch (Exception ex) {
		}

		return msg;
	}
}
