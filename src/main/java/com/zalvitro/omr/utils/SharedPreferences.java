package com.zalvitro.omr.utils;

import android.content.Context;

/**
 * The app's own preferences, opened for the screen that builds it.
 */
public class SharedPreferences {
    private final android.content.SharedPreferences preferences;

    public SharedPreferences(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
