/*
 * Holds a results list whose items each pair a user with a unique_id.
 */
package com.drararia.klikr.utils.parsetask;

import java.util.List;

public class ShareData {
    public List<ShareItem> results;

    public static class ShareItem {
        public String user;
        public String unique_id;

    }
}
