/*
 * Static constants and switches shared across the app: update-mode flags, typeface holders, tool
 * panel ids, device name strings, body part and activity labels, and agenda defaults.
 */
package com.pelsanix.bluetoothlib.bluetooth;

import android.graphics.Typeface;

public class Utils {

    // is use new update data model
    public static final boolean isContinuousUpdate = false; // 连续升级
    public static final boolean isTwoUpdate = true; // 分段升级
    public static final String TAG = "Utils";
    public static boolean isCheckUpdateData = false; // 升级后效验数据是否正确;
    public static boolean isShellCmdModel = false; // if the app use cmd model.

    /**
     * Static fields start as null; nothing here assigns these typefaces.
     */
    public static Typeface QUICKSAND_LIGHT, QUICKSAND_REGULAR, QUICKSAND_BOLD;
    /**
     * Consecutive ids 0 to 7, one per tool panel state.
     */
    public static final int TOOLS_OPTER_HIDE = 0;
    public static final int TOOLS_PROGRAM_LIST = 1;
    public static final int TOOLS_DETAILS = 2;
    public static final int TOOLS_LAUNCHER = 3;
    public static final int TOOLS_FAVOURITE = 4;
    public static final int TOOLS_ANGENDA = 5;
    public static final int TOOLS_SETTINGS = 6;
    public static final int TOOLS_ANGENDA_SET = 7;

    public static final String OLD_BLUETENS_NAME = "BLUETENS";
    public static final String NEW_BLUETENS_NAME = "BluetensX";
    public static final String BLUETENS_NAME_EXT = ".BLT";

    public static final String PART_PIEDS = "Pied";
    public static final String PART_AVANT_BRAS = "Avant-bras";
    public static final String PART_COUDE = "Coude";
    public static final String PART_BRAS = "Biceps";
    public static final String PART_ABDOMEN = "Abdomen";
    public static final String PART_FESSES = "Fesses";
    public static final String PART_DORSALES = "Dorsales";
    public static final String PART_CERVICALES = "Cervicales";
    public static final String PART_LOMBAIRES = "Lombaires";
    public static final String PART_GENOU = "Genou";
    public static final String PART_MOLLET = "Mollet";
    public static final String PART_MIXTE = "Mixte";
    public static final String PART_CUISSES = "Cuisses";
    public static final String PART_MAIN = "Main";
    public static final String PART_EPAULES = "Epaules";
    public static final String PART_CHEVILLE = "Cheville";
    /**
     * Each activity has a display label and a separate key ending in _DB; for example, Relaxation
     * pairs with relax.
     */
    public static final String ACTIVITY_SPORT = "Musculation";
    public static final String ACTIVITY_RELAX = "Relaxation";
    public static final String ACTIVITY_SOIN = "Soin";
    public static final String ACTIVITY_SPORT_DB = "fitness";
    public static final String ACTIVITY_RELAX_DB = "relax";
    public static final String ACTIVITY_SOIN_DB = "care";

    /**
     * Mutable defaults: the agenda day starts at 3 and the agenda-setting mode starts off.
     */
    public static byte DEF_AGENDA_DAY = 3;
    public static boolean isSetAgendaModel = false; 

}
