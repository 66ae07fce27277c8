/*
 * Data-free event; on receipt AVFragment sets its inherited test flag, for any pane.
 */
package com.drararia.klikr.event;

public class RemoteTestEvent {
    public RemoteTestEvent(){

    }
}
