package com.pelsanix.bluetoothlib.observer;

import android.os.Bundle;

import com.pelsanix.bluetoothlib.notify.ConnectionNotificationCenter;
import com.pelsanix.bluetoothlib.notify.ControlNotificationCenter;
import com.pelsanix.bluetoothlib.notify.ControlNotify;
import com.pelsanix.bluetoothlib.util.BTNotif;
import com.pelsanix.bluetoothlib.xlib.XLog;

import java.util.ArrayList;
import java.util.Iterator;

/****************************************************************
 * 描述:对ACK回应状态的维护类
 */
public class AckObserver {
	/** 检测记录版本资料等待ACK长度上限*/
    private static final int DUMP_VER_SIZE = 256;
    
    /** ACK有效检测次数*/
    private static final int RE_SENDING_COUNT_LIMIT = 3;
    /** 检测记录版本指令等待ACK时限*/
    private static final long RE_SENDING_TIMEOUT_MSEC = 6000;
    
    /**
     * The single shared instance, created on the first defaultObserver call.
     */
    private static AckObserver mObj = null;
    
    private final String TAG = AckObserver.class.getSimpleName();
    
    private String mAddress = null;
    
    /** ACK检测指令是否被激活*/
    private boolean mActiveObserverForACK = false;
    /** 检测程序时间记录点*/
    private long mReSendingTimeoutRecord = 0;
    /** 检测次数记录*/
    private int mReSendingCount = 0;
    /** ACK指令记录*/
    private byte mByACKCmd = AckObserver.ACK_CMD_FF;
    /** ACK指令原始数据（用于超时重送用）*/
    private byte[] mOriginalDataForReSending = null;    
    /** latest data for resending*/
    private byte[] mLatestSendingData = null;
    /** 轮询设置参数明细资料记录buffer*/
    private byte[] mDumpVersionData = null;
    
    private ArrayList<AckCmd> mAckCmdList;
    /**
     * This value means "do not wait for a reply". As a signed byte it equals -1, which is why
     * filerAckForObserver compares mResponseCmd with -1.
     */
    public static final byte ACK_CMD_FF = (byte)0xff;
    
    
    private AckObserver() {
    	super();
    	mAckCmdList = new ArrayList<AckCmd>();
	}
    
    public static AckObserver defaultObserver(){
    	if(mObj == null){
    		mObj = new AckObserver();
    	}
    	return mObj;
    }
    
	/**
	 * This clears only the list. The single-ack fields set by genNewAckObjserver keep their
	 * values.
	 */
	public void reset(){
    	mAckCmdList.clear();
    }
    
    /**
     * 新增一个ACK命令Observer
     * @param ackCmd, 接收到后来自设备的ack指令
     * @param ackResponseCmd, 发送后希望并等待设备回应的ack指令
     * @param ackObj, mac address of device
     * @param ackData, 发送ack 指令的原始数据buffer(for resending)
     * @param sendMaxCount, 超时后重送次数最大值
     * @return true for successful false otherwise
     */
    public boolean addNewAckObjserver(byte ackCmd, byte ackResponseCmd, String ackObj, byte[] ackData, byte sendMaxCount){
    	AckCmd _ackCmd = new AckCmd(ackCmd, ackResponseCmd, ackObj, ackData, sendMaxCount);
    	mAckCmdList.add(_ackCmd);
    	XLog.v(TAG, "-+-+-:new ack observer:ackcmd="+ackCmd);
    	return true;
    }
    
    /**
     * 针对ack到来情况，进行检测，并删除observer
     * @param objName, mac address of ack device
     * @param reCmd, 收到ack 回应指令
     */
    public void filerAckForObserver(String objName, byte reCmd){
    	// An explicit iterator lets matched entries be removed during the scan. Every entry that
    	// matches reCmd, or has response 0xff, is acknowledged and removed, not just the first.
    	Iterator<AckCmd> iterator = mAckCmdList.iterator();
    	while(iterator.hasNext()){
    		AckCmd _ack = iterator.next();
    		/**针对ackResponseCmd 为 0xff，表面不检测评估直接回应处理*/
    		if(_ack.mResponseCmd == -1 ||_ack.mResponseCmd == reCmd){
    			ConnectionNotificationCenter.defaultCenter().notify(
            			BTNotif.BCS_NOTIFICATION_ACK_OK,
            			_ack.mResponseCmd,
            			0,
            			objName);
	    		XLog.v(TAG, "-+-+-:ack ok!" + objName + " cmd:"+_ack.mResponseCmd);
	    		
	    		iterator.remove();
	    		XLog.v(TAG, "-+-+-:remove ok!");
    		}
    	}
    }
    
    /**
     * 以封包中的第一笔资料作为回应指令进行ack检测
     * @param objName, mac address of ack device
     * @param src, received data
     * @param length
     */
    public void filerAckForObserver(String objName, byte[] src, int length){
    	// src must be non-null. Only its first byte is used, so the length argument is not
    	// consulted.
    	byte reCmd = (byte)0x00;
    	boolean contentFilter = true;
    	
    	/**check para validity*/
    	if(objName == null || src.length <= 0){
    		contentFilter = false;
    	}
    	
    	if(contentFilter){
    		/**确认动作封包中的第一笔资料为收到的动作命令*/
    		reCmd = src[0];
    		
    		/**使用已订阅处理方式进行处理*/
    		filerAckForObserver(objName, reCmd);
    	}
    }
    
    /**
     * 检测单个observer是否超时，超时则重送或通知ack timeout
     * @param ackCmd
     */
    private void tickSingeAckCmd(AckCmd ackCmd){
    	/**当动作指令确认为0xff时，表示不等待且不检测确认动作的到来*/
    	if(ackCmd.mResponseCmd != ACK_CMD_FF){
    		/**判断资料是否已达最大重送次数*/
    		if( ackCmd.mReSendingCount >= ackCmd.mReSendMaxCount ){
    			/**表示ack timeout*/
    			ConnectionNotificationCenter.defaultCenter().notify(
            			BTNotif.BCS_NOTIFICATION_ACK_TIMEOUT,
            			ackCmd.mAckCmd, 0,
            			ackCmd.mAckObj);
    			
    			// The entry is dropped right after the timeout notice, so each timeout is reported
    			// once.
    			mAckCmdList.remove(ackCmd);
    			XLog.v(TAG, "-+-+-:ack timeout!");
    		}
    		else {
	    		/**判断距离下次发送时序间隔>time out，超过则重送*/
	    		if( (System.currentTimeMillis() - ackCmd.mReSendTimeout) > RE_SENDING_TIMEOUT_MSEC ){
	    			/**Resending*/
					Bundle bundle = new Bundle();
					// This uses the same "data" key and code as BleControl.writeSrcData, so a
					// resend goes through the normal write path.
					bundle.putByteArray("data", ackCmd.mSendData);
					ControlNotificationCenter ctlNotifyCenter = ControlNotificationCenter.defaultCenter();
					ctlNotifyCenter.notify(
							ControlNotify.CTL_NOTIFY_WRITE_DATA,
							0,
							0,
							ackCmd.mAckObj,
							bundle);
					
					// Each resend restarts the 6000 ms window. With the default max of 3, resends
					// go out on the first ticks after about 6, 12 and 18 s, and the timeout is
					// reported on the tick after that.
					ackCmd.mReSendingCount ++;
	    			ackCmd.mReSendTimeout = System.currentTimeMillis();
	    		}
    		}
    	}
    }
    
    /**
     * 轮询所有ack observer
     */
    public void tickVisitACKObserver(){
    	XLog.v(TAG, "tickVisitACKObserver");
    	// The loop runs over a copy because tickSingeAckCmd may remove entries from mAckCmdList.
    	for(AckCmd _ack:new ArrayList<AckCmd>(mAckCmdList)){
    		tickSingeAckCmd(_ack);
    	}
    }
    
    /**
     * 针对ack期望，进入等待，等待接收需求command
     * @param address
     * @param dataForResending
     * @param offset
     * @param length
     * @param byAckCmd
     * @return true for successful false otherwise
     */
    public boolean genNewAckObjserver(String address, byte[] dataForResending, int offset, int length, byte byAckCmd){
    	// This tracks one pending ack in fields, separate from mAckCmdList, and each call replaces
    	// the previous one. arraycopy throws if offset plus length runs past dataForResending.
    	mAddress = address;
    	
    	/**记录需进入ack 验证时间点*/
    	mReSendingTimeoutRecord = System.currentTimeMillis();
    	/**激活ack检测次数为0*/
    	mReSendingCount = 0;
    	/**ack(数据)对应的Command*/
    	mByACKCmd = byAckCmd;
    	/**重覆zerize*/
    	mOriginalDataForReSending = null;
    	/**allocate buffer*/
    	mOriginalDataForReSending = new byte[length];
    	/**copy 资料*/
    	System.arraycopy(dataForResending, offset, mOriginalDataForReSending, 0, length);
    	/**激活ack检测需求为有效*/
    	mActiveObserverForACK = true;
    	
    	XLog.v(TAG, "-+-+-:new ack observer:ackcmd="+mByACKCmd);
    	
    	return true;
    }
    
    /**
     * store latest sending data for resending
     * @param address
     * @param data
     * @param offset
     * @param length
     * @return true for successful false otherwise
     */
    public boolean storeLatestSendingData(String address, byte[] data, int offset, int length){
    	// This keeps its own copy of data from offset to offset+length, replacing any earlier
    	// copy. A length of 0 stores an empty array.
    	boolean bRet = false;
    	/**重覆zerize*/
    	mLatestSendingData = null;
    	/**allocate buffer*/
    	mLatestSendingData = new byte[length];
    	System.arraycopy(data, offset, mLatestSendingData, 0, length);
    	bRet = true;
    	
    	return bRet;
    }
    
    /**
     * One command waiting for a reply. mSendData holds the caller's array as given, not a copy,
     * and is resent unchanged.
     */
    private class AckCmd{
    	byte mAckCmd;
    	byte mResponseCmd;
    	String mAckObj;
    	byte[] mSendData;
    	byte mReSendMaxCount;
    	byte mReSendingCount;
    	long mReSendTimeout;
    	
    	AckCmd(byte ackCmd, byte ackResponseCmd, String ackObj, byte[] ackData, byte sendMaxCount){
    		mAckObj = ackObj;
    		mSendData = ackData;
    		mAckCmd = ackCmd;
    		mResponseCmd = ackResponseCmd;
    		// A max count of zero or less falls back to RE_SENDING_COUNT_LIMIT, which is 3. Bytes
    		// 0x80-0xff are negative, so they fall back too.
    		if(sendMaxCount > 0){
    			mReSendMaxCount = sendMaxCount;
    		}
    		else{
    			mReSendMaxCount = RE_SENDING_COUNT_LIMIT;
    		}
    		mReSendingCount = 0;
    		// The window starts at creation, so the first resend comes more than 6000 ms after the
    		// observer is added.
    		mReSendTimeout = System.currentTimeMillis();
    	}
    }

}
