/*
 * Reads and writes app settings and cached device data in one private SharedPreferences file named
 * deviceInfo. Each value has a save method, which opens an editor, puts one key (three for screen
 * info) and calls apply. Its matching get method reads the same key with a fixed default of 0, an
 * empty string or false when nothing has been stored. The key names exist only as string literals,
 * so a save and its matching get must use the same spelling.
 */
package com.drararia.klikr.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsanix.bluetoothlib.util.KLog;

public class PreferenceUtils {

    /**
     * Returns 0 until saveScreenInfo has run, so callers cannot tell an unsaved height from a
     * stored zero.
     */
    public static int getScreeHeight(Context context){
        return context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).getInt("screenHeight", 0);
    }

    public static int getScreenWidth(Context context){
        return context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).getInt("screenWidth", 0);
    }

    /**
     * Returns 0.0 before saveScreenInfo has stored a value, the same default rule as width and
     * height.
     */
    public static float getDensity(Context context){
        return context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).getFloat("density", 0);
    }
    /**
     * Writes height, width and density through one editor so the three keys are applied together.
     * apply updates the in-memory values at once and writes to disk in the background without
     * reporting failure.
     */
    public static void saveScreenInfo(Context context, int screenHeight,int screenWidth,float density){
        SharedPreferences sp = context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =  sp.edit();
        editor.putInt("screenHeight", screenHeight);
        editor.putInt("screenWidth",screenWidth);
        editor.putFloat("density",density);
        editor.apply();
    }

    /**
     * Stored as free text with no format check; getPower returns an empty string when nothing has
     * been saved.
     */
    public static void savePower(Context context, String power){
        SharedPreferences sp = context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =  sp.edit();
        editor.putString("power", power);
        editor.apply();
    }

    public static String getPower(Context context){
        return context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).getString("power", "");
    }

    public static void saveMacAddr(Context context,String macAddr){
        SharedPreferences sp = context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =  sp.edit();
        editor.putString("macAddr", macAddr);
        editor.apply();
    }
    public static String getMacAddr(Context context){
        return context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).getString("macAddr", "");
    }

    public static void saveEmailAddr(Context context,String emailAddr){
        SharedPreferences sp = context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =  sp.edit();
        editor.putString("emailAddr", emailAddr);
        editor.apply();
    }

    public static String getEmailAddr(Context context){
        return context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).getString("emailAddr", "");
    }

    public static void savePauseState(Context context,boolean pause){
        SharedPreferences sp = context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =  sp.edit();
        editor.putBoolean("pause", pause);
        editor.apply();
    }
    public static boolean getPauseState(Context context){
        return context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).getBoolean("pause", false);
    }

    /**
     * Stores the argument under the key mute, which getMuteState reads back with false as its
     * default.
     */
    public static void saveMuteState(Context context,boolean pause){
        SharedPreferences sp = context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =  sp.edit();
        editor.putBoolean("mute", pause);
        editor.apply();
    }
    public static boolean getMuteState(Context context){
        return context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).getBoolean("mute", false);
    }

    /**
     * Stores under enableVoice; voice control reads as off until this has been called with true.
     */
    public static void saveIsEnableVoiceControl(Context context,boolean pause){
        SharedPreferences sp = context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =  sp.edit();
        editor.putBoolean("enableVoice", pause);
        editor.apply();
    }
    public static boolean getIsEnableVoiceControl(Context context){
        return context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).getBoolean("enableVoice", false);
    }

    /**
     * Stores its argument under firstName, which getFirstName reads back.
     */
    public static void saveFirstName(Context context,String emailAddr){
        SharedPreferences sp = context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =  sp.edit();
        editor.putString("firstName", emailAddr);
        editor.apply();
    }

    public static String getFirstName(Context context){
        return context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).getString("firstName", "");
    }


    /**
     * The log line records only that a save happened, not the value. The code is kept as a plain
     * string in the private preferences file.
     */
    public static void savePinCode(Context context,String pinCode){
        KLog.d("pinCode saved");
        SharedPreferences sp = context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =  sp.edit();
        editor.putString("pinCode", pinCode);
        editor.apply();
    }

    public static String getPinCode(Context context){
        return context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).getString("pinCode", "");
    }

    /**
     * The unit is stored as the given int with no range check; getTemperatureUnit returns 0 when
     * none was saved.
     */
    public static void saveTemperatureUnit(Context context,int tUnit){
        SharedPreferences sp = context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =  sp.edit();
        editor.putInt("tUnit", tUnit);
        editor.apply();
    }

    public static int getTemperatureUnit(Context context){
        return context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).getInt("tUnit", 0);
    }

    public static void saveCountryCode(Context context,String countryCode){
        SharedPreferences sp = context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =  sp.edit();
        editor.putString("countryCode", countryCode);
        editor.apply();
    }

    public static String getCountryCode(Context context){
        return context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).getString("countryCode", "");
    }

    public static void saveCountryName(Context context,String countryName){
        SharedPreferences sp = context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =  sp.edit();
        editor.putString("countryName", countryName);
        editor.apply();
    }

    public static String getCountryName(Context context){
        return context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).getString("countryName", "");
    }

    /**
     * Defaults to false, so a fresh install or cleared app data reads as logged out.
     */
    public static boolean getIsLogin(Context context){
        return context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).getBoolean("isLogin", false);
    }


    /**
     * Because apply updates memory at once, a getIsLogin call right after this sees the new value
     * even before the disk write finishes.
     */
    public static void saveIsLogin(Context context,boolean isLogin){
        SharedPreferences sp = context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =  sp.edit();
        editor.putBoolean("isLogin", isLogin);
        editor.apply();
    }

}
