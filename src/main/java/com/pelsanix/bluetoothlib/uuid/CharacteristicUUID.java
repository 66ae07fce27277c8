package com.pelsanix.bluetoothlib.uuid;

import java.util.UUID;

/**
 * Characteristics of the services in ServiceUUID. The device's serial link is the single data
 * characteristic FFE1 of service FFE0: the app enables notifications on it to read the device's
 * lines and writes its commands to it.
 */
public class CharacteristicUUID {

    public static final UUID BODY_TONER_BOLUTEK = UUID
            .fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID BODY_TONER_WRITE = UUID
            .fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * Data characteristic of service FFA0 (the one-key button named "tyDisc&").
     */
    public static final UUID UUID_SMART_BUTTION = UUID
            .fromString("0000ffa1-0000-1000-8000-00805f9b34fb");
    /**
     * Bluetooth-standard Client Characteristic Configuration descriptor.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");
}
