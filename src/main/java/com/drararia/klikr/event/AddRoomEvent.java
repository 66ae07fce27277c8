/*
 * Carries a single integer type code, set once by the constructor.
 */
package com.drararia.klikr.event;

public class AddRoomEvent {
    public int type;

    public AddRoomEvent(int type){
        this.type=type;
    }
}
