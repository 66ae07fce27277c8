/*
 * Control code posted by PhoneReceiver: PAUSE on ringing, PLAY on hang-up, and MUTE two seconds
 * after either.
 */
package com.drararia.klikr.event;

public class PauseEvent {
    public static final int PAUSE = 0;
    public static final int MUTE = 1;
    public static final int PLAY = 2;
    public int type;

    public PauseEvent(int type) {
        this.type = type;
    }
}
