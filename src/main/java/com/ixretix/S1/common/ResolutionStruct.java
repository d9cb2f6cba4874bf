/*
 * Holds one shared list of width x height pairs, created on the first getInstance call.
 */
package com.ixretix.S1.common;

import android.util.Size;

/**
 * The full-screen sizes the map data can have a TCH folder for (PapagoJNI.GetLowerDisplayPixels_New).
 */
public class ResolutionStruct
{
    private static ResolutionStruct instance = null;

    /**
     * The landscape sizes come first, ordered by width and then height, followed by the portrait
     * ones; the array is public and can be changed through the shared instance.
     */
    public Size[] fullscreenArray = new Size[] {
            new Size(800, 480),
            new Size(854, 480),
            new Size(960, 540),
            new Size(976, 600),
            new Size(1024, 600),
            new Size(1024, 768),
            new Size(1280, 480),
            new Size(1280, 720),
            new Size(1280, 800),
            new Size(1920, 720),
            new Size(1920, 1080),
            new Size(480, 800),
            new Size(600, 1024),
            new Size(720, 1280),
            new Size(768, 880),
    };

    /**
     * Synchronized so that concurrent first calls still build only one instance.
     */
    public static synchronized ResolutionStruct getInstance()
    {
        if (instance == null)
        {
            instance = new ResolutionStruct();
        }
        return instance;
    }
}
