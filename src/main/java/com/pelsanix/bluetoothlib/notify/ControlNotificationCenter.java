package com.pelsanix.bluetoothlib.notify;

/**
 * Carries the client's commands (ControlNotify codes) to the observer that forwards them to the
 * bound MainService.
 */
public class ControlNotificationCenter extends NotificationCenter {

    private static final ControlNotificationCenter mCenter = new ControlNotificationCenter();

    public static ControlNotificationCenter defaultCenter() {
        return mCenter;
    }
}
