/*
 * Integer codes for control requests that BleControl posts through ControlNotificationCenter. With
 * CTL_NOTIFY_CONNECT, the first argument picks the action: 1 connects, 0 disconnects, 2
 * disconnects all and 3 sets the device state. 0xa4 is 164, which follows 163.
 */
package com.pelsanix.bluetoothlib.notify;

public class ControlNotify {
	/** 广播通知：进行蓝芽/BLE使用可否确认*/
    public static final int CTL_NOTIFY_CHECK_BT_ENABLED  = 150;

    /** 广播通知：进行搜寻指令发出*/
    public static final int CTL_NOTIFY_DISCOVERY  = 160;
    
    /** 广播通知：进行设备连接指令发出*/
    public static final int CTL_NOTIFY_CONNECT  = 161;
    /** 广播通知：进行数据发送指令发出*/
    public static final int CTL_NOTIFY_WRITE_DATA  = 162;
    
    /** 广播通知：设置数据格式化对象*/
    public static final int CTL_NOTIFY_SET_DATA_FORMATER  = 163;
    
    /** 广播通知：进行设备断开连接并释放资源后指令*/
    public static final int CTL_NOTIFY_CLOSE_BLE = 0xa4;
}
