/*
 * Declares an empty class with no members.
 */
package com.drararia.klikr.utils;

public class InstanceUtils {
}
