/*
 * Empty marker class; an instance carries no data, only its type.
 */
package com.drararia.klikr.event;

public class CheckRoomOpen {
}
