package com.pelsanix.bluetoothlib.notify;

/**
 * Fans MainService's replies (ConnectionNotify codes) out to every open screen.
 */
public class ConnectionNotificationCenter extends NotificationCenter {

    private static final ConnectionNotificationCenter mCenter = new ConnectionNotificationCenter();

    public static ConnectionNotificationCenter defaultCenter() {
        return mCenter;
    }
}
