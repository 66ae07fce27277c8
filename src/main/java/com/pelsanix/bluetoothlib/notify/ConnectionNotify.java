/*
 * Integer codes for connection-side broadcasts: adapter readiness, scan, connection, received
 * data, extended advertising, countdown timer, BLE state change and BLE unavailable. They start at
 * 1000, well away from the 150–164 control codes in ControlNotify.
 */
package com.pelsanix.bluetoothlib.notify;

public class ConnectionNotify {
	/** 广播通知：蓝芽/BLE就绪情况确认结果 */
    public static final int CONN_NOTIFY_BT_CHECK_RET  = 1000;

    /** 广播通知：扫瞄 */
    public static final int CONN_NOTIFY_DISCOVERY  = 1010;
    
    /** 广播通知：连接 */
    public static final int CONN_NOTIFY_CONNECTION  = 1011;

    /** 广播通知：接收到数据 */
    public static final int CONN_NOTIFY_DATA_RECEIVED = 1012;
    
    /** 广播通知：接收到扩展广播*/
    public static final int CONN_NOTIFY_DATA_ADV = 1013;
    
    /** 广播通知：计数定时器通知*/
    public static final int CONN_NOTIFY_CONNECTION_COUNT_DOWN = 1014;
    
    /** 广播通知BLE通道的状态已经更改*/
    public static final int CONN_NOTIFY_BLE_STATE_CHANGED = 1015;
    
    /** 广播通知BLE不可用*/
    public static final int CONN_NOTIFY_BLE_NOT_SUPPORTED = 1016;
    
    
}
