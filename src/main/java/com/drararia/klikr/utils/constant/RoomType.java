/*
 * Defines room categories as an integer id, a string resource for the localised label, and a fixed
 * English name, matched by suffix. Ids run from 0x01 to 0x0C without gaps.
 */
package com.drararia.klikr.utils.constant;

import com.drararia.klikr.R;

public class RoomType
{
    public static final int Living_Room = 0x01;
    public static final int Dining_Room = 0x02;
    public static final int Kitchen = 0x03;
    public static final int Bedroom = 0x04;
    public static final int Office = 0x05;
    public static final int Bathroom = 0x06;
    public static final int Garage = 0x07;
    public static final int Basement = 0x08;
    public static final int Attic = 0x09;
    public static final int Laundry_Room = 0x0A;
    public static final int Wardrobe = 0x0B;
    /**
     * Shares 0x0C with DeviceType.OTHER. Room and device ids overlap throughout, so a stored
     * number needs its kind kept alongside it.
     */
    public static final int Other = 0x0C;

    /**
     * Suffixes are shortened here: RES_Living pairs with Living_Room and RES_Laundry with
     * Laundry_Room.
     */
    public static final int RES_Living = R.string.home_addroom_livingroom;
    public static final int RES_Dining_Room = R.string.home_addroom_diningroom;
    public static final int RES_Kitchen = R.string.home_addroom_kitchen;
    public static final int RES_Bedroom = R.string.home_addroom_bedroom;
    public static final int RES_Office = R.string.home_addroom_office;
    public static final int RES_Bathroom = R.string.home_addroom_bathroom;
    public static final int RES_Garage = R.string.home_addroom_garage;
    public static final int RES_Basement = R.string.home_addroom_basement;
    public static final int RES_Attic = R.string.home_addroom_attic;
    public static final int RES_Laundry = R.string.home_addroom_laundryroom;
    public static final int RES_Wardrobe = R.string.home_addroom_wardrobe;
    public static final int RES_Other = R.string.home_addroom_other;

    /**
     * NAME_Laundry keeps the underscore ("Laundry_Room") while NAME_Living uses a space. Names are
     * not uniform in form, so string comparisons should go through these constants.
     */
    public static final String NAME_Living = "Living Room";
    public static final String NAME_Dining_Room = "Dining Room";
    public static final String NAME_Kitchen = "Kitchen";
    public static final String NAME_Bedroom = "Bedroom";
    public static final String NAME_Office = "Office";
    public static final String NAME_Wardrobe = "Wardrobe";
    public static final String NAME_Bathroom = "Bathroom";
    public static final String NAME_Basement = "Basement";
    public static final String NAME_Garage = "Garage";
    public static final String NAME_Attic = "Attic";
    public static final String NAME_Laundry = "Laundry_Room";
    public static final String NAME_Other = "Other";
}
