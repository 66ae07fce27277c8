/*
 * Pairs a display name with a resource id in two public fields.
 */
package com.drararia.klikr.utils.constant;

public class ResItem
{
    public String name;
    public int resId;

    public ResItem()
    {
    }
}
