/*
 * Field-less event; an instance carries only its type.
 */
package com.drararia.klikr.event;

public class SearchBrandClose {

    public SearchBrandClose() {
    }
}
