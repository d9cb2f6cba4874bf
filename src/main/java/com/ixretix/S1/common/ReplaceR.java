package com.ixretix.S1.common;

/**
 * Product switches shared by the activity, the JNI layer and the receivers.
 */
public class ReplaceR
{
    // On by default; Papago.setSupportStt2Navi switches it off for the products without Stt2Navi.
    public static boolean SupportStt2Navi = true;

    // Name of the navigation data folder, relative to a storage root (see Papago.NAVI_FOLDER).
    public static String NaviFolderName = "NaviOBU";
}
