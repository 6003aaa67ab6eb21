/*
 * Entry point for the host app: init hands the application context and React Native host to the
 * hot-update singletons, which getJSBundleFile then reads.
 */
package com.ralvetec.hotdog;

import android.content.Context;

import com.facebook.react.ReactNativeHost;
import com.ralvetec.hotdog.bundle.ReactBundleManager;
import com.ralvetec.hotdog.config.HotdogContextImpl;
import com.ralvetec.hotdog.proguard.NotProguard;

@NotProguard
public class Hotdog
{
    public static void init(Context context, ReactNativeHost host)
    {
        // Wraps the application context so the stored value outlives any activity passed in.
        HotdogManager.setContext(new HotdogContextImpl(context.getApplicationContext()));
        ReactBundleManager.init(host);
    }

    /**
     * 获取本地jsbundle路径
     */
    public static String getJSBundleFile() {
        return ReactBundleManager.getInstance().getBundlePath();
    }
}
