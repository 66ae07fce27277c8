/*
 * Holds $or items, each pairing a room_id and a user with a delete flag that defaults to false.
 */
package com.drararia.klikr.utils.parsetask;

import java.util.List;

public class SearchDevice {
    public List<SearchDeviceItem> $or;

    public static class SearchDeviceItem {
        public int room_id;
        public String user;
        public boolean delete = false;
    }
}
