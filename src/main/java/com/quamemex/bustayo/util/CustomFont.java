/*
 * Maps the FONT_ constants to font files in the app's assets and loads them as Typeface objects.
 */
package com.quamemex.bustayo.util;

import android.content.Context;
import android.graphics.Typeface;

public class CustomFont {

    public static final int FONT_BOLD = 0;
    public static final int FONT_REGULAR = 1;
    public static final int FONT_LIGHT = 2;
    public static final int FONT_ART = 3;

    /**
     * Defaults to FONT_REGULAR.
     */
    public static final Typeface typeFace(Context context) {
        return typeFace(context, FONT_REGULAR);
    }

    public static final Typeface typeFace(Context context, int _type) {
        String fontType = "";
        switch (_type) {
            case FONT_BOLD: fontType = "fonts/Gotham-Bold.otf"; break;
            case FONT_REGULAR: fontType = "fonts/Gotham-Light.otf"; break;
            case FONT_LIGHT: fontType = "fonts/Gotham-Light.otf"; break;
            case FONT_ART: fontType = "fonts/JustMeAgainDownHere.ttf"; break;

        }

        // A new Typeface is loaded from the assets on every call; nothing is cached, so callers
        // that reuse a font should keep the result.
        return Typeface.createFromAsset(context.getAssets(), fontType);
    }
}
