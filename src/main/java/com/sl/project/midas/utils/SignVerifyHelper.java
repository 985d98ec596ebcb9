/*
 * Exposes two native methods from the CrazyAdSdk library, which is loaded when the class loads.
 */
package com.sl.project.midas.utils;

public class SignVerifyHelper {

    public static native String sign(String[] values);

    public static native boolean verify();

    static {
        System.loadLibrary("CrazyAdSdk");
    }
}
