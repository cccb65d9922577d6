/*
 * Stores string values in one private shared-preferences file named by NAME. A missing key reads
 * as null, and putString saves in the background through apply.
 */
package com.dalvovan.llyz.util;

import android.content.Context;

public class PreferencesUtils {

    private static final String NAME = "llyz";

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
