/*
 * Holds service UUIDs as mutable statics. setConnectUUID replaces SERVICE_BOLUTEK for the whole
 * process, so later getConnectUUID calls return the new value.
 */
package com.pelsanix.bluetoothlib.uuid;

import java.util.UUID;

public class ServiceUUID {
   
	public static UUID SERVICE_BOLUTEK = UUID
			.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public static UUID SERVICE_BOLUTEK_BUTTION = UUID
			.fromString("0000ffa0-0000-1000-8000-00805f9b34fb");
	
	public static void setConnectUUID(UUID currUUID){
		SERVICE_BOLUTEK = currUUID; 		
	}
	
	public static UUID getConnectUUID(){
		return SERVICE_BOLUTEK;
	}
	
}
