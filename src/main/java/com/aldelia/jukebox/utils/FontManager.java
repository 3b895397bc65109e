package com.aldelia.jukebox.utils;

import android.content.Context;

/** The screens make one; they keep the system fonts. */
public class FontManager {

    public FontManager(Context context) {
    }
}
