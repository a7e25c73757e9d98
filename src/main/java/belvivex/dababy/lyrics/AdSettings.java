/*
 * Two static lookups of integer resources through the given context; nothing is cached, so each
 * call reads the resource again.
 */
package belvivex.dababy.lyrics;

import android.content.Context;

/**
 * Reads the app's ad and theme settings from res/values/settings.xml.
 */
public class AdSettings {
    public static int getThemeIndex(Context context) {
        return context.getResources().getInteger(R.integer.theme_index);
    }

    public static int getAdMode(Context context) {
        return context.getResources().getInteger(R.integer.ad_mode);
    }
}
