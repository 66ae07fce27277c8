/*
 * Data-free event that AVFragment posts when its edit text is tapped.
 */
package com.drararia.klikr.event;

public class EditRemoteEvent {
    public EditRemoteEvent(){

    }
}
