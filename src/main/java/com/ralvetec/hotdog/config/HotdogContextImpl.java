/*
 * Holds one Android context and a profile built from it once, so both getters return the same
 * objects every time; isEnabled is always true.
 */
package com.ralvetec.hotdog.config;

import android.content.Context;

public class HotdogContextImpl implements HotdogContext
{
    private final Context context;
    private final HotdogProfile profile;

    public HotdogContextImpl(Context context)
    {
        this.context = context;
        this.profile = new HotdogProfile(context);
    }

    @Override
    public HotdogProfile getProfile()
    {
        return profile;
    }

    @Override
    public Context getContext()
    {
        return context;
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }
}
