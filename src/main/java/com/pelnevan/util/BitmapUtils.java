package com.pelnevan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Decodes an image from the app's assets, e.g. "HUDDirection/ID_IMG_UI_NTIL12_00.png". A missing
     * asset gives null.
     */
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        try (InputStream in = context.getAssets().open(filePath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
