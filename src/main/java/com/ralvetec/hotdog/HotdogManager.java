/*
 * Process-wide singleton that forwards profile, context and enabled-state calls to a static
 * HotdogContext. setContext must run before any getter. Until it does, every forwarded call throws
 * NullPointerException, since context starts null.
 */
package com.ralvetec.hotdog;

import android.content.Context;

import com.ralvetec.hotdog.config.HotdogContext;
import com.ralvetec.hotdog.config.HotdogProfile;

public class HotdogManager implements HotdogContext
{
    private static HotdogManager instance;
    public static HotdogContext context;

    /**
     * Lazily creates one shared instance. The instance holds no state of its own, so every copy
     * reads the same static context.
     */
    public static HotdogManager getInstance()
    {
        if (instance == null)
            instance = new HotdogManager();

        return instance;
    }

    public static void setContext(HotdogContext context)
    {
        HotdogManager.context = context;
    }

    @Override
    public final HotdogProfile getProfile()
    {
        return context.getProfile();
    }

    @Override
    public final Context getContext()
    {
        return context.getContext();
    }

    @Override
    public final boolean isEnabled()
    {
        return context.isEnabled();
    }
}
