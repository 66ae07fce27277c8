/*
 * Carries the local_id of one device, set once by the constructor.
 */
package com.drararia.klikr.event;

public class DeleteDeviceEvent {
    public String local_id;

    public DeleteDeviceEvent(String local_id) {
        this.local_id = local_id;
    }
}
