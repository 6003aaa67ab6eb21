/*
 * The SDK's stored profile, Android context and enabled flag.
 */
package com.ralvetec.hotdog.config;

import android.content.Context;

public interface HotdogContext
{
    HotdogProfile getProfile();

    Context getContext();

    boolean isEnabled();
}
