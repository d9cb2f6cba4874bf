package com.ixretix.S1;

import android.content.Context;

/**
 * Voice settings kept in the app's settings file "com.ixretix.GoPad_preferences": the gender of
 * the TTS voice and the music volume of the navigation settings.
 */
public class VoiceManager {

    /** 0 is the female voice (the default), 1 the male one. */
    public static int get_Voice_TTS_Gender(Context context) {
        return context.getSharedPreferences("com.ixretix.GoPad_preferences", Context.MODE_PRIVATE)
                .getInt("Voice_TTS_Gender", 0);
    }

    /** The TTS name of a gender number: 1 gives "male", anything else "female". */
    public static String get_TTS_Gender(Context context, int gender) {
        return gender == 1 ? "male" : "female";
    }

    public static void set_GSTTS_Gender(Context context, String gender) {
        context.getSharedPreferences("com.ixretix.GoPad_preferences", Context.MODE_PRIVATE)
                .edit().putString("GSTTS_Gender", gender).apply();
    }

    /** The music volume, 0 to 10, as text; "10" until it is set. */
    public static String get_NAVI_setting_Music_Volume(Context context) {
        return context.getSharedPreferences("com.ixretix.GoPad_preferences", Context.MODE_PRIVATE)
                .getString("NAVI_setting_Music_Volume", "10");
    }
}
