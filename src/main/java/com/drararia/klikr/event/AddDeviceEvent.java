/*
 * Carries one type code, CLOSE (0) or ADD_DEVICE (2), set at construction.
 */
package com.drararia.klikr.event;

public class AddDeviceEvent {
    public static final int CLOSE=0x00;
    public static final int ADD_DEVICE=0x02;

    public int type;

    public AddDeviceEvent(int type){
        this.type=type;
    }
}
