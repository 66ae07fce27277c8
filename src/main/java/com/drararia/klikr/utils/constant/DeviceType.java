/*
 * Defines device categories three ways: an integer id, a string resource for the on-screen label,
 * and a fixed English name. The three sets line up by suffix, but not fully. AMAZON_FIRE has an id
 * but no resource or name, and the Apple TV and Roku resources drop the device_add_ prefix the
 * others use. Ids run from 0x01 to 0x0F with no gaps.
 */
package com.drararia.klikr.utils.constant;

import com.drararia.klikr.R;

public class DeviceType
{
    public static final int TELEVISION = 0x01;
    public static final int AIR_CON = 0x02;
    public static final int BLURAY = 0x03;
    public static final int CABLE_BOX = 0x04;
    public static final int CD = 0x05;
    public static final int DVD = 0x06;
    public static final int PROJECTOR = 0x07;
    public static final int SOUND_BAR = 0x08;
    public static final int AUDIO_VIDEO = 0x09;
    public static final int STREAMING = 0x0A;
    public static final int VCR = 0x0B;
    public static final int OTHER = 0x0C;
    public static final int APPLE_TV = 0x0D;
    public static final int AMAZON_FIRE = 0x0E;
    public static final int ROKU = 0x0F;


    /**
     * R.string ids are produced by the Android build and may differ between builds. Persist the
     * integer ids or the names, not these values.
     */
    public static final int RES_TELEVISION = R.string.device_add_television;
    public static final int RES_AIR_CON = R.string.device_add_air_con;
    public static final int RES_BLURAY = R.string.device_add_bluray;
    public static final int RES_CABLE_BOX = R.string.device_add_cable_box;
    public static final int RES_CD = R.string.device_add_cd;
    public static final int RES_DVD = R.string.device_add_dvd;
    public static final int RES_PROJECTOR = R.string.device_add_projector;
    public static final int RES_SOUND_BAR = R.string.device_add_soundbar;
    public static final int RES_AUDIO_VIDEO = R.string.device_add_av;
    public static final int RES_STREAMING = R.string.device_add_streaming;
    public static final int RES_VCR = R.string.device_add_vcr;
    public static final int RES_OTHER = R.string.device_add_other;
    public static final int RES_APPLE_TV = R.string.apple_tv;
    public static final int RES_ROKU = R.string.roku;

    /**
     * Fixed English text that does not follow the device language, unlike the RES_ labels. Values
     * such as "Air-Con" and "Sound Bar" differ in form from their constant names, so compare
     * against the constant rather than a retyped string.
     */
    public static final String NAME_TELEVISION = "Television";
    public static final String NAME_AIR_CON = "Air-Con";
    public static final String NAME_BLURAY = "BluRay";
    public static final String NAME_CABLE_BOX = "Cable Box";
    public static final String NAME_CD = "CD";
    public static final String NAME_DVD = "DVD";
    public static final String NAME_PROJECTOR = "Projector";
    public static final String NAME_SOUND_BAR = "Sound Bar";
    public static final String NAME_AUDIO_VIDEO = "Audio-Video";
    public static final String NAME_STREAMING = "Streaming";
    public static final String NAME_VCR = "VCR";
    public static final String NAME_OTHER = "Other";
    public static final String NAME_APPLE_TV = "Apple TV";
    public static final String NAME_ROKU = "Roku";

}
