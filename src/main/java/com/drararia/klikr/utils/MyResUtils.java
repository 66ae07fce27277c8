/*
 * Maps room and device labels between numeric codes, English names and Android string resources so
 * that labels can be shown in the device's language. getRoomName and getDeviceName turn a code
 * into an English name. getResItem scans text for the first English name, or with a Context its
 * localized string, and pairs it with a resource id. getFinalReplace chains the English scan with
 * replace, so a stored English label such as "Kitchen Lamp" comes back with "Kitchen" swapped for
 * the localized kitchen string. A resId of 0 marks text with no known name, and getFinalReplace
 * then returns the input unchanged.
 */
package com.drararia.klikr.utils;

import android.content.Context;

import com.drararia.klikr.R;
import com.drararia.klikr.utils.constant.ResItem;

public class MyResUtils {
    /**
     * Returns the English room name for codes 1 to 12 and null for any other code, including 0 and
     * negatives. The strings match the English keys in getResItem letter for letter, including the
     * underscore in Laundry_Room, so a name built here can later be localized by getFinalReplace.
     */
    public static String getRoomName(int ritem){
        String name = null;
        switch (ritem){
            case 1:
                name = "Living Room";
                break;
            case 2:
                name = "Dining Room";
                break;
            case 3:
                name = "Kitchen";
                break;
            case 4:
                name = "Bedroom";
                break;
            case 5:
                name = "Office";
                break;
            case 6:
                name = "Bathroom";
                break;
            case 7:
                name = "Garage";
                break;
            case 8:
                name = "Basement";
                break;
            case 9:
                name = "Attic";
                break;
            case 10:
                name = "Laundry_Room";
                break;
            case 11:
                name = "Wardrobe";
                break;
            case 12:
                name = "Other";
                break;
        }

        return name;
    }

    /**
     * Returns the English device name for codes 1 to 15. Every other code returns null.
     */
    public static String getDeviceName(int ritem){
        String name = null;
        // Except for Amazon Fire, each name here also appears as a search key in
        // getResItem(String), so a spelling changed here has to change there as well or
        // getFinalReplace will leave that label in English.
        switch (ritem){
            case 1:
                name = "Television";
                break;
            case 2:
                name = "Air-Con";
                break;
            case 3:
                name = "BluRay";
                break;
            case 4:
                name = "Cable Box";
                break;
            case 5:
                name = "CD";
                break;
            case 6:
                name = "DVD";
                break;
            case 7:
                name = "Projector";
                break;
            case 8:
                name = "Sound Bar";
                break;
            case 9:
                name = "Audio-Video";
                break;
            case 10:
                name = "Streaming";
                break;
            case 11:
                name = "VCR";
                break;
            case 12:
                name = "Other";
                break;
            case 13:
                name = "Apple TV";
                break;
            case 14:
                name = "Amazon Fire";
                break;
            case 15:
                name = "Roku";
                break;

        }

        return name;
    }


    /**
     * Finds the first English room or device name contained in ritem and returns that name with
     * its string resource id. Rooms are tested before devices, in the fixed order below. The match
     * is a plain case-sensitive substring test, so "Bedroom Television" resolves to Bedroom
     * because that branch comes first, and "living room" in lower case finds nothing. A null ritem
     * throws NullPointerException on the first contains call.
     */
    public static ResItem getResItem(String ritem){
        ResItem resItem = new ResItem();
        // 0 is the no-match marker that getFinalReplace checks; name is not assigned when no
        // branch matches.
        resItem.resId = 0;
        if(ritem.contains("Living Room")){
            resItem.resId = R.string.home_addroom_livingroom;
            resItem.name = "Living Room";
        }else if(ritem.contains("Dining Room")){
            resItem.resId = R.string.home_addroom_diningroom;
            resItem.name = "Dining Room";
        }else if(ritem.contains("Kitchen")){
            resItem.resId = R.string.home_addroom_kitchen;
            resItem.name = "Kitchen";
        }else if(ritem.contains("Bedroom")){
            resItem.resId = R.string.home_addroom_bedroom;
            resItem.name = "Bedroom";
        }else if(ritem.contains("Office")){
            resItem.resId = R.string.home_addroom_office;
            resItem.name = "Office";
        }else if(ritem.contains("Bathroom")){
            resItem.resId = R.string.home_addroom_bathroom;
            resItem.name = "Bathroom";
        }else if(ritem.contains("Garage")){
            resItem.resId = R.string.home_addroom_garage;
            resItem.name = "Garage";
        }else if(ritem.contains("Basement")){
            resItem.resId = R.string.home_addroom_basement;
            resItem.name = "Basement";
        }else if(ritem.contains("Attic")){
            resItem.resId = R.string.home_addroom_attic;
            resItem.name = "Attic";
        }else if(ritem.contains("Laundry_Room")){
            resItem.resId = R.string.home_addroom_laundryroom;
            resItem.name = "Laundry_Room";
        }else if(ritem.contains("Wardrobe")){
            resItem.resId = R.string.home_addroom_wardrobe;
            resItem.name = "Wardrobe";
        }else if(ritem.contains("Other")){
            resItem.resId = R.string.home_addroom_other;
            resItem.name = "Other";
        }else if(ritem.contains("Television")){
            resItem.resId = R.string.device_add_television;
            resItem.name = "Television";
        }else if(ritem.contains("Air-Con")){
            resItem.resId = R.string.device_add_air_con;
            resItem.name = "Air-Con";
        }else if(ritem.contains("BluRay")){
            resItem.resId = R.string.device_add_bluray;
            resItem.name = "BluRay";
        }else if(ritem.contains("Cable Box")){
            resItem.resId = R.string.device_add_cable_box;
            resItem.name = "Cable Box";
        }else if(ritem.contains("CD")){
            resItem.resId = R.string.device_add_cd;
            resItem.name = "CD";
        }else if(ritem.contains("DVD")){
            resItem.resId = R.string.device_add_dvd;
            resItem.name = "DVD";
        }else if(ritem.contains("Projector")){
            resItem.resId = R.string.device_add_projector;
            resItem.name = "Projector";
        }else if(ritem.contains("Sound Bar")){
            resItem.resId = R.string.device_add_soundbar;
            resItem.name = "Sound Bar";
        }else if(ritem.contains("Audio-Video")){
            resItem.resId = R.string.device_add_av;
            resItem.name = "Audio-Video";
        }else if(ritem.contains("Streaming")){
            resItem.resId = R.string.device_add_streaming;
            resItem.name = "Streaming";
        }else if(ritem.contains("VCR")){
            resItem.resId = R.string.device_add_vcr;
            resItem.name = "VCR";
        }else if(ritem.contains("Other")){
            resItem.resId = R.string.device_add_other;
            resItem.name = "Other";
        }else if(ritem.contains("Apple TV")){
            resItem.resId = R.string.apple_tv;
            resItem.name = "Apple TV";
        }else if(ritem.contains("Roku")){
            resItem.resId = R.string.roku;
            resItem.name = "Roku";
        }
        return resItem;
    }


    /**
     * Reverse of the English scan: each branch loads the localized string for a resource id and
     * tests whether ritem contains it, returning the English name on the first hit. This turns
     * displayed text, such as a localized kitchen label, back into its English key. Each failed
     * branch costs one getString lookup, 26 in all when nothing matches. The order is the same as
     * in the English overload, so an earlier localized string that is a substring of the text wins
     * over a later one.
     */
    public static ResItem getResItem(Context ctx,String ritem){
        ResItem resItem = new ResItem();
        resItem.resId = 0;
        if(ritem.contains(ctx.getString(R.string.home_addroom_livingroom))){
            resItem.resId = R.string.home_addroom_livingroom;
            resItem.name = "Living Room";
        }else if(ritem.contains(ctx.getString(R.string.home_addroom_diningroom))){
            resItem.resId = R.string.home_addroom_diningroom;
            resItem.name = "Dining Room";
        }else if(ritem.contains(ctx.getString(R.string.home_addroom_kitchen))){
            resItem.resId = R.string.home_addroom_kitchen;
            resItem.name = "Kitchen";
        }else if(ritem.contains(ctx.getString(R.string.home_addroom_bedroom))){
            resItem.resId = R.string.home_addroom_bedroom;
            resItem.name = "Bedroom";
        }else if(ritem.contains(ctx.getString(R.string.home_addroom_office))){
            resItem.resId = R.string.home_addroom_office;
            resItem.name = "Office";
        }else if(ritem.contains(ctx.getString(R.string.home_addroom_bathroom))){
            resItem.resId = R.string.home_addroom_bathroom;
            resItem.name = "Bathroom";
        }else if(ritem.contains(ctx.getString(R.string.home_addroom_garage))){
            resItem.resId = R.string.home_addroom_garage;
            resItem.name = "Garage";
        }else if(ritem.contains(ctx.getString(R.string.home_addroom_basement))){
            resItem.resId = R.string.home_addroom_basement;
            resItem.name = "Basement";
        }else if(ritem.contains(ctx.getString(R.string.home_addroom_attic))){
            resItem.resId = R.string.home_addroom_attic;
            resItem.name = "Attic";
        }else if(ritem.contains(ctx.getString(R.string.home_addroom_laundryroom))){
            resItem.resId = R.string.home_addroom_laundryroom;
            resItem.name = "Laundry_Room";
        }else if(ritem.contains(ctx.getString(R.string.home_addroom_wardrobe))){
            resItem.resId = R.string.home_addroom_wardrobe;
            resItem.name = "Wardrobe";
        }else if(ritem.contains(ctx.getString(R.string.home_addroom_other))){
            resItem.resId = R.string.home_addroom_other;
            resItem.name = "Other";
        }else if(ritem.contains(ctx.getString(R.string.device_add_television) )){
            resItem.resId = R.string.device_add_television;
            resItem.name = "Television";
        }else if(ritem.contains(ctx.getString(R.string.device_add_air_con))){
            resItem.resId = R.string.device_add_air_con;
            resItem.name = "Air-Con";
        }else if(ritem.contains(ctx.getString(R.string.device_add_bluray))){
            resItem.resId = R.string.device_add_bluray;
            resItem.name = "BluRay";
        }else if(ritem.contains(ctx.getString(R.string.device_add_cable_box))){
            resItem.resId = R.string.device_add_cable_box;
            resItem.name = "Cable Box";
        }else if(ritem.contains(ctx.getString(R.string.device_add_cd))){
            resItem.resId = R.string.device_add_cd;
            resItem.name = "CD";
        }else if(ritem.contains(ctx.getString(R.string.device_add_dvd))){
            resItem.resId = R.string.device_add_dvd;
            resItem.name = "DVD";
        }else if(ritem.contains(ctx.getString(R.string.device_add_projector))){
            resItem.resId = R.string.device_add_projector;
            resItem.name = "Projector";
        }else if(ritem.contains(ctx.getString(R.string.device_add_soundbar))){
            resItem.resId = R.string.device_add_soundbar;
            resItem.name = "Sound Bar";
        }else if(ritem.contains(ctx.getString(R.string.device_add_av))){
            resItem.resId = R.string.device_add_av;
            resItem.name = "Audio-Video";
        }else if(ritem.contains(ctx.getString(R.string.device_add_streaming))){
            resItem.resId = R.string.device_add_streaming;
            resItem.name = "Streaming";
        }else if(ritem.contains(ctx.getString(R.string.device_add_vcr))){
            resItem.resId = R.string.device_add_vcr;
            resItem.name = "VCR";
        }else if(ritem.contains(ctx.getString(R.string.device_add_other))){
            resItem.resId = R.string.device_add_other;
            resItem.name = "Other";
        }else if(ritem.contains(ctx.getString(R.string.apple_tv))){
            resItem.resId = R.string.apple_tv;
            resItem.name = "Apple TV";
        }else if(ritem.contains(ctx.getString(R.string.roku))){
            resItem.resId = R.string.roku;
            resItem.name = "Roku";
        }
        return resItem;
    }

    /**
     * Loads the localized string for resId.resId and replaces every occurrence of the English name
     * in translation with it; with name Garage and text "Garage Door Garage", both copies are
     * replaced. Only the one name found by getResItem is swapped, so a second known name in the
     * same text stays in English. getString throws Resources.NotFoundException for an id that is
     * not a resource, which is why the caller filters out 0.
     */
    private static String replace(Context ctx ,ResItem resId,String translation){
        String resName = ctx.getString(resId.resId);
        String finalName = translation.replace(resId.name,resName);
        return finalName;
    }

    /**
     * Localizes the first known English name in translation using the English-keyed overload, and
     * returns text with no known name as given. For example, "Office Fan" finds Office, and the
     * result is the localized office string followed by " Fan".
     */
    public static String getFinalReplace(Context ctx,String translation){
        ResItem resItem = MyResUtils.getResItem(translation);
        // Guards replace so that getString is never called with resource id 0.
        if(resItem.resId != 0){
            return replace(ctx,resItem,translation);
        }else {
            return translation;
        }
    }
}
