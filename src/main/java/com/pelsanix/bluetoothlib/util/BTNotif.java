/*
 * Notification codes grouped by range: 0x0001–0x0006 for general state, write, name and toast
 * messages; 100–111 for connection and device protocol events; 201–203 for timer ticks; and
 * 301–303 for app-level events.
 */
package com.pelsanix.bluetoothlib.util;

public class BTNotif {

	public static final int BCS_NOTIFICATION_STATE_CHANGED = 0x0001;
	public static final int BCS_NOTIFICATION_WRITE = 0x0002;
	public static final int BCS_NOTIFICATION_DEVICE_NAME = 0x0003;
	public static final int BCS_NOTIFICATION_TOAST = 0x0004;
	public static final int BCS_NOTIFICATION_RINGING_COMMING = 0x0005;
	public static final int BCS_NOTIFICATION_DEBUG_TOAST = 0x0006;
	
	public static final int BCS_NOTIFICATION_CONNECTION_ASK_ACK = 100;
	public static final int BCS_NOTIFICATION_VERSION_ANSWERED = 101;
	public static final int BCS_NOTIFICATION_UPGRADE_CHECK_OVER = 102;
	public static final int BCS_NOTIFICATION_DEVICE_MODE_SWITCH_OVER = 103;
	public static final int BCS_NOTIFICATION_DATA_RECEIVED = 104;
	public static final int BCS_NOTIFICATION_INTENSION_RESPONSED = 105;
	public static final int BCS_NOTIFICATION_SYNC_RCV  = 106;
	public static final int BCS_NOTIFICATION_SYNC_TIMEOUT = 107;
	/**
	 * AckObserver posts ACK_TIMEOUT with the original command once a pending command uses up its
	 * resends, and posts ACK_OK with the matched response command.
	 */
	public static final int BCS_NOTIFICATION_ACK_TIMEOUT = 108;
	public static final int BCS_NOTIFICATION_ACK_OK = 109;
	public static final int BCS_NOTIFICATION_DEVICE_STOP = 110;
	public static final int BCS_NOTIFICATION_PARAMDATA_ACK_TIMEOUT = 111;

	public static final int BCS_TIMER_NOTIFICATION_COUNT_DOWN_TICK = 201;
	public static final int BCS_TIMER_NOTIFICATION_COUNT_DOWN_OVER = 202;
	public static final int BCS_TIMER_NOTIFICATION_TASK_TICK = 203;
	
	public static final int BCS_NOTIFICATION_FAV_ITEM_CHOOSE = 302;
	
	public static final int BCS_NOTIFICATION_UPGRADE_OVER = 303;
	
	public static final int BCS_NOTIFICATION_USER_CONFIG_CHANGED = 301;
}
