/*
 * Gathers app-wide constants: name markers used to recognise the app's own hardware, learn-mode
 * flags, numeric codes for remote keys and source buttons, time-out values, a request code,
 * version strings and help addresses. Only isSelfDeviceName has behaviour, and it checks a
 * reported name against the two markers.
 */
package com.drararia.klikr.utils.constant;

public class Constant
{
    /**
     * isSelfDeviceName matches on this value, "KlickR", and contains is case-sensitive. A reported
     * name must hold this exact spelling to pass.
     */
    public static final String KlikRName = "KlickR";
    public static final String KlikRNameUltraSmart = "UltraSmart";
    public static final String Otopus = "Otopus";
    public static final String ACTION_CLOSE = "com.pelsanix.bluetoothlib.observer.MainService";

    /**
     * NEW_KEY and OLD_KEY tell adding a key apart from relearning one. RELEARN below reuses 0x01
     * and FIRST_LEARN uses 0x00, so a caller must know which pair a stored value belongs to.
     */
    public static final int NEW_KEY = 0x01;  //新增
    public static final int OLD_KEY = 0x02;  //重新学习

    public static final int RELEARN = 0x01;

    public static final int FIRST_LEARN = 0x00;

    /**
     * Key codes rise by one from POWER at 0x01 to VCR at 0x3D. A new key needs a value after 0x3D
     * to avoid clashing with an existing one.
     */
    public static final int POWER = 0x01;
    public static final int VOLUME_DOWN = 0x02;
    public static final int VOLUME_UP = 0x03;
    /**
     * Shares 0x03 with VOLUME_UP. A switch on key codes cannot list both as separate cases, and a
     * stored 0x03 cannot tell them apart.
     */
    public static final int EQUAL_KEY = 0x03;
    public static final int FAV = 0x04;
    public static final int INPUT = 0x05;
    public static final int CHANNEL_UP = 0x06;
    public static final int CHANNEL_DOWN = 0x07;
    public static final int PLAY = 0x08;
    public static final int STOP = 0x09;
    public static final int MENU = 0x0A;
    public static final int BACK = 0x0B;
    public static final int MUTE = 0x0C;
    public static final int UP = 0x0D;
    public static final int DOWN = 0x0E;
    public static final int LEFT = 0x0F;
    public static final int RIGHT = 0x10;
    public static final int OK = 0x11;

    public static final int COLOR_RED = 0x12;
    public static final int COLOR_GREEN = 0x13;
    public static final int COLOR_YELLOW = 0x14;
    public static final int COLOR_BLUE = 0x15;
    public static final int NUM1 = 0x16;
    public static final int NUM2 = 0x17;
    public static final int NUM3 = 0x18;
    public static final int NUM4 = 0x19;
    public static final int NUM5 = 0x1A;
    public static final int NUM6 = 0x1B;
    public static final int NUM7 = 0x1C;
    public static final int NUM8 = 0x1D;
    public static final int NUM9 = 0x1E;
    public static final int NUM0 = 0x1F;
    public static final int SUBTITLE = 0x20;
    public static final int AUDIO = 0x21;
    public static final int PREVIOUS = 0x22;
    public static final int NEXT = 0x23;
    public static final int REWIND = 0x24;
    public static final int FORWARD = 0x25;//快进
    public static final int HOME = 0x26;
    public static final int STAR = 0x27;

    public static final int CUSTOM = 0x28;    //自定义按键名称
    public static final int MAGNIFY = 0x29;
    public static final int FREEZE = 0x2A;
    public static final int FOCUS = 0x2B;
    public static final int FAN = 0x2C;
    public static final int MODE = 0x2D;//模式
    public static final int SWING = 0x2E;
    public static final int TEMP_UP = 0x2F;
    public static final int TEMP_DOWN = 0x30;

    public static final int ROKU_BACK = 0x31;
    public static final int ROKU_REPLAY = 0x32;

    //新的KEY
    public static final int PAUSE = 0x33;
    public static final int POWER_OFF = 0x34;

    /**
     * These source keys take 0x35 to 0x3D. They are separate from the DeviceType ids for similar
     * devices, which run from 0x01 to 0x0F.
     */
    public static final int TV = 0x35;
    public static final int BLUE_RAY = 0x36;
    public static final int CABLE_BOX = 0x37;
    public static final int CD = 0x38;
    public static final int DVD = 0x39;
    public static final int SPEAKER = 0x3A;
    public static final int PROJECTOR = 0x3B;
    public static final int AV = 0x3C;
    public static final int VCR = 0x3D;

    /**
     * Written in decimal, unlike the hex key codes above.
     */
    public static final int OPEN_ROOM = 162;
    public static final int NOT_OPEN_ROOM = 161;

    public static final long TIME_OUT = 11000;
    /**
     * Evaluates to 20000, nearly twice TIME_OUT's 11000.
     */
    public static final long LEARN_TIME_OUT = 20 * 1000;

    public static final int callbackRequestCode = 166;

    public static final String APP_VERSION = "v0.9.9.1";
    /**
     * DB_VER_STR spells DB_VER's digits with dots (101 and "1.0.1"), so the two must change
     * together.
     */
    public static final int DB_VER = 101;
    public static final String DB_VER_STR = "1.0.1";

    public static final String HELP_URL = "http://vendor.example/support";
    public static final String TERMS_URL = "http://www.vendor.example/app-terms-of-use.html";
    public static final String COUNTRY_API = "http://ip-api.com/json";
    public static final String BUG_EMAIL = "support@vendor.example";

    /**
     * True if name contains either marker; for example, "UltraSmart-2" passes. Otopus is not
     * tested here. A null name, as discovery may report before the name is known, gives false.
     */
    public static boolean isSelfDeviceName(String name) {
        return name != null && (name.contains(KlikRName) || name.contains(KlikRNameUltraSmart));
    }
}
