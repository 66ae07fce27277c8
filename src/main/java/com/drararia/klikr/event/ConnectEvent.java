/*
 * Carries a device MAC; AVFragment posts it when its overlay is tapped while the device is not
 * connected.
 */
package com.drararia.klikr.event;

public class ConnectEvent {
    public String macAddress;

    public ConnectEvent(String macAddress){
        this.macAddress=macAddress;
    }
}
