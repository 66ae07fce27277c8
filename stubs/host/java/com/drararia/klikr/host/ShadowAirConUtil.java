// Stand-in for the native air-con code library libIRACLibJni: a Robolectric shadow of AirConUtil
// that skips the library load and answers its six natives from the project's own aircon code
// (AirConTools): one brand, Daikin, with the models DAIKIN1, DAIKIN3 and DAIKIN6.
package com.drararia.klikr.host;

import com.drararia.klikr.AirConUtil;
import com.drararia.klikr.aircon.AirConTools;
import com.drararia.klikr.aircon.AirconMode;
import com.drararia.klikr.aircon.AirconSwing;
import com.drararia.klikr.aircon.AirconWind;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AirConUtil.class)
public class ShadowAirConUtil {

    private static final String BRAND = "Daikin";

    /** Model ids as the callers pass them (0-based, RemoteTestActivity.curModel) map to these. */
    private static final int[] MODELS = {AirConTools.DAIKIN1, AirConTools.DAIKIN3, AirConTools.DAIKIN6};

    @Implementation
    protected static void __staticInitializer__() {
        // System.loadLibrary("IRACLibJni") is skipped.
    }

    @Implementation
    protected String[] getBrandListFromJNI() {
        return new String[]{BRAND};
    }

    @Implementation
    protected int getModelCountFromJNI(String brand) {
        return BRAND.equals(brand) ? MODELS.length : 0;
    }

    @Implementation
    protected int[] getModelLimitFlagFromJNI(String brand, int model) {
        return new int[]{0, 0, 0, 0};
    }

    /**
     * state is {power, mode, temperature, wind speed, swing}. The frames carry the whole state, so
     * the key adds nothing. A brand, model or state value the tables don't hold gives "".
     */
    @Implementation
    protected String getIrDAStringFromJNI(String brand, int model, int[] state, int key) {
        if (!BRAND.equals(brand) || model < 0 || model >= MODELS.length) {
            return "";
        }
        int code = MODELS[model];
        String[] mode = null;
        for (AirconMode m : AirConTools.getMode(code)) {
            if (m.id == state[1]) {
                mode = m.cmd;
            }
        }
        String wind = null;
        for (AirconWind w : AirConTools.getWind(code)) {
            if (w.id == state[3]) {
                wind = w.cmd;
            }
        }
        String swing = null;
        for (AirconSwing s : AirConTools.getSwing(code)) {
            if (s.id == state[4]) {
                swing = s.cmd;
            }
        }
        if (mode == null || wind == null || swing == null) {
            return "";
        }
        return AirConTools.getTotalCmd(code, AirConTools.getPower(code, state[0]), mode,
                AirConTools.getTemperature(code, state[2]), wind, swing);
    }

    @Implementation
    protected void initIrDA() {
    }

    @Implementation
    protected void closeIrDA() {
    }
}
