package com.elvovan.maab.util;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of the platform's default typefaces (e.g. Typeface.MONOSPACE) with a font from the
 * app's assets, so every view using that family draws with the app font.
 */
public class TypefaceUtil {

    /**
     * staticTypefaceFieldName is the name of the static Typeface field to replace, e.g.
     * "MONOSPACE"; fontAssetPath is relative to the assets folder, e.g. "fonts/trebuc.ttf".
     */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetPath) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), fontAssetPath);
        try {
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, font);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // A runtime that forbids writing the final field keeps the platform font.
            Logs.e("TypefaceUtil", "Could not replace " + staticTypefaceFieldName + ": " + e);
        }
    }
}
