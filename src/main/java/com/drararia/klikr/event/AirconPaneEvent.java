/*
 * Carries one command string, stored as given to the constructor.
 */
package com.drararia.klikr.event;

public class AirconPaneEvent {
    public String cmd;
    public AirconPaneEvent(String cmd){
        this.cmd=cmd;
    }
}
