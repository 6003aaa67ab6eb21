/*
 * A singleton made by init holds the React host, and its files and profile come from
 * HotdogManager, which must be set up first. saveBundleZip fills hotdog/cache, and the caller
 * marks it as waiting by storing key_cache_bundle_version. promote moves cache to current and that
 * version to key_bundle_version, either at init or when applyReload gets "1". getBundlePath then
 * finds the bundle in current.
 */
package com.ralvetec.hotdog.bundle;

import android.app.Activity;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReactContext;
import com.ralvetec.hotdog.HotdogManager;
import com.ralvetec.hotdog.config.HotdogProfile;
import com.ralvetec.hotdog.utils.ErrorHandle;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Keeps the downloaded bundles under the app's files: hotdog/cache holds a saved bundle that waits to
 * be put in use, hotdog/current the one in use. A bundle zip holds index.android.bundle and its assets.
 */
public class ReactBundleManager
{
    private static final String TAG = "ReactBundleManager";
    static final String BUNDLE = "index.android.bundle";
    static final String RELOAD_NOW = "1";

    /**
     * Replaced by every init; null before the first.
     */
    private static ReactBundleManager instance;
    private final ReactNativeHost host;

    private ReactBundleManager(ReactNativeHost host)
    {
        this.host = host;
    }

    /**
     * At app start a bundle saved for the next start is put in use.
     */
    public static void init(ReactNativeHost host)
    {
        instance = new ReactBundleManager(host);
        // Only a pending version key triggers promote, and promote also needs the bundle file, so
        // a cache without the key keeps waiting.
        if (instance.profile().getString("key_cache_bundle_version", null) != null)
            instance.promote();
    }

    public static ReactBundleManager getInstance()
    {
        return instance;
    }

    private HotdogProfile profile()
    {
        return HotdogManager.getInstance().getProfile();
    }

    private File dir(String name)
    {
        return new File(HotdogManager.getInstance().getContext().getFilesDir(), "hotdog/" + name);
    }

    /**
     * The absolute path of the bundle in use, or null for the packaged one.
     */
    public String getBundlePath()
    {
        File bundle = new File(dir("current"), BUNDLE);
        return bundle.isFile() ? bundle.getAbsolutePath() : null;
    }

    /**
     * Unzips the bundle zip into hotdog/cache; false when it can't be read or holds no bundle.
     */
    public boolean saveBundleZip(byte[] zip)
    {
        File cache = dir("cache");
        // Clears the earlier cache so files from an older zip don't mix in.
        delete(cache);
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip)))
        {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; )
            {
                File file = new File(cache, entry.getName());
                // Directory entries are skipped; their folders come from the mkdirs of the files
                // inside them.
                if (entry.isDirectory())
                    continue;
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file))
                {
                    // Reads stop at the end of the current entry, not of the whole zip.
                    for (int n; (n = in.read(buffer)) != -1; )
                        out.write(buffer, 0, n);
                }
            }
        } catch (IOException e)
        {
            ErrorHandle.handle(TAG, e);
        }
        // True only for index.android.bundle at the zip's top level; HotdogTest's zip holding only
        // other.js gives false. After a read error the answer still comes from this check.
        return new File(cache, BUNDLE).isFile();
    }

    /**
     * Reload type "1" puts the saved bundle in use now and reloads a running React instance; any
     * other type leaves it for the next start.
     */
    public void applyReload(String reloadType)
    {
        // Anything but exactly "1", null included, leaves the cache and its version key for init
        // at the next start.
        if (!RELOAD_NOW.equals(reloadType))
            return;
        promote();
        if (host != null && host.hasInstance())
        {
            // Taken before clear, which drops the instance manager and its context.
            ReactContext reactContext = host.getReactInstanceManager().getCurrentReactContext();
            Activity activity = reactContext == null ? null : reactContext.getCurrentActivity();
            host.clear();
            // Restarts the activity that was on the cleared instance.
            if (activity != null)
                activity.recreate();
        }
    }

    private void promote()
    {
        File cache = dir("cache");
        if (!new File(cache, BUNDLE).isFile())
            return;
        File current = dir("current");
        // The old current goes first so renameTo finds no target; afterwards cache no longer
        // exists until the next saveBundleZip creates it.
        delete(current);
        cache.renameTo(current);
        // Moves the pending version: with "3" pending, key_bundle_version becomes "3" and the
        // pending key is removed, which HotdogTest then sees as the bundle version.
        profile().edit()
                .putString("key_bundle_version", profile().getString("key_cache_bundle_version", null))
                .remove("key_cache_bundle_version").apply();
    }

    private static void delete(File file)
    {
        // listFiles gives null for a file or a missing path, so recursion stops there and each
        // directory is empty by the time it is deleted.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }
}
