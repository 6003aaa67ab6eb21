/*
 * ReactBundleManager reads the bundle version keys through getString and moves them through edit.
 */
package com.ralvetec.hotdog.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored settings, kept in the app's preferences.
 */
public class HotdogProfile
{
    private final SharedPreferences preferences;

    public HotdogProfile(Context context)
    {
        preferences = context.getSharedPreferences("hotdog_profile", Context.MODE_PRIVATE);
    }

    /**
     * Each call gives a new editor whose changes count only after apply or commit.
     */
    public SharedPreferences.Editor edit()
    {
        return preferences.edit();
    }

    public String getString(String key, String defValue)
    {
        return preferences.getString(key, defValue);
    }
}
