package com.drararia.klikr.event;

/**
 * 类描述：refresh air ui
 */
public class RefreshAirUi {
    /**
     * Marker event; carries no data and is matched by class alone.
     */
    public RefreshAirUi() {
    }
}
