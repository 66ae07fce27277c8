/*
 * Wraps the native IRACLibJni library, which is loaded when the class initializes, behind one
 * lazily created instance whose constructor calls initIrDA. release calls closeIrDA and clears the
 * instance, so the next getInstance call builds a new one and runs initIrDA again. The native
 * methods list brands, count models, return per-model limit flags and build a string from a brand,
 * model, state array and key.
 */
package com.drararia.klikr;

public class AirConUtil {
    public static AirConUtil mInstance;

    private AirConUtil() {
        this.initIrDA();
    }

    public static AirConUtil getInstance() {
        if (mInstance == null) {
            synchronized (AirConUtil.class) {
                if (mInstance == null) {
                    mInstance = new AirConUtil();
                }
            }
        }

        return mInstance;
    }

    public static void release() {
        if (mInstance != null) {
            mInstance.closeIrDA();
            mInstance = null;
        }

    }

    public native String[] getBrandListFromJNI();

    public native String getIrDAStringFromJNI(String brand, int model, int[] state, int key);

    public native int getModelCountFromJNI(String brand);

    public native int[] getModelLimitFlagFromJNI(String brand, int model);

    public native void initIrDA();

    public native void closeIrDA();

    static {
        System.loadLibrary("IRACLibJni");
    }
}
