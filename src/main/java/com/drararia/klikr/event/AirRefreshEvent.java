/*
 * Carries a single integer model value, set once by the constructor.
 */
package com.drararia.klikr.event;

public class AirRefreshEvent {
    public int model;

    public AirRefreshEvent(int model){
        this.model=model;
    }
}
