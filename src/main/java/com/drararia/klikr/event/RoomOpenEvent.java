/*
 * Data-free event whose constructor takes no arguments and sets nothing.
 */
package com.drararia.klikr.event;

public class RoomOpenEvent {

    public RoomOpenEvent() {
    }
}
