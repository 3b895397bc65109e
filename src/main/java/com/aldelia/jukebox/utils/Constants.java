package com.aldelia.jukebox.utils;

import android.app.Activity;
import android.view.View;

public class Constants {

    /** Mode 2 gives the status bar dark icons (light themes), mode 1 light icons. */
    public static void settingTheme(Activity activity, int mode) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (mode == 2) {
            decor.setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decor.setSystemUiVisibility(flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
