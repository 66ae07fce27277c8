/*
 * Same shape as SearchDevice but keyed by dev_id, with delete defaulting to false.
 */
package com.drararia.klikr.utils.parsetask;

import java.util.List;

public class SearchKey {
    public List<SearchKeyItem> $or;

    public static class SearchKeyItem {
        public int dev_id;
        public String user;
        public boolean delete = false;
    }
}
