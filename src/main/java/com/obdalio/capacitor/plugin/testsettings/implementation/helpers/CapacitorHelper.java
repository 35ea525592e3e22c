/*
 * Reads and writes the server base path that Capacitor persists in its web view preferences, and
 * makes a writable copy of the embedded web bundle in the app's files dir. getWebServerBasePaths
 * combines the two sources: the copy comes first, then the persisted path when it differs from the
 * copy and exists.
 */
package com.obdalio.capacitor.plugin.testsettings.implementation.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import com.getcapacitor.plugin.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The web server's base paths, as Capacitor itself keeps them.
 */
public final class CapacitorHelper {
    private CapacitorHelper() { }

    private static SharedPreferences webViewPreferences(Context context) {
        return context.getSharedPreferences(WebView.WEBVIEW_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The server base path that Capacitor persists; null when unset. */
    public static String getWebViewBasePath(Context context) {
        String path = webViewPreferences(context).getString(WebView.CAP_SERVER_PATH, null);
        // An empty stored path counts as unset, so callers only need to test for null.
        return path == null || path.isEmpty() ? null : path;
    }

    public static void setWebViewBasePath(String path, Context context) {
        webViewPreferences(context).edit().putString(WebView.CAP_SERVER_PATH, path).apply();
    }

    private static File writableEmbeddedBundle(Context context) {
        return new File(context.getFilesDir(), "public");
    }

    /**
     * When no base path is in use yet, copies the embedded bundle (assets "public") to the files dir
     * and gives that copy's path. Null when a base path is in use or the copy fails.
     */
    public static String prepareWritableEmbeddedBundle(Context context) {
        // Once a base path is persisted, the copy is skipped and the caller gets null, so a bundle
        // already in use is not overwritten.
        if (getWebViewBasePath(context) != null) {
            return null;
        }
        File bundle = writableEmbeddedBundle(context);
        try {
            // Overwrites files with the same name, while files already in the target that the
            // assets lack are left in place.
            copyAssets(context.getAssets(), "public", bundle);
            return bundle.getPath();
        } catch (IOException e) {
            Log.e("CapacitorHelper", "Cannot copy the embedded bundle", e);
            return null;
        }
    }

    private static void copyAssets(AssetManager assets, String path, File target) throws IOException {
        String[] children = assets.list(path);
        // An asset path with no children is treated as a file and copied byte for byte.
        if (children == null || children.length == 0) {
            try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
                FileHelper.copy(in, out);
            }
            return;
        }
        // mkdirs also creates missing parents, and its result is not checked; a failure shows up
        // as an IOException when a child file is opened.
        target.mkdirs();
        for (String child : children) {
            copyAssets(assets, path + "/" + child, new File(target, child));
        }
    }

    /** The folders that the web server serves from, each once, and only those that exist. */
    public static ArrayList<String> getWebServerBasePaths(Context context) {
        ArrayList<String> basePaths = new ArrayList<>();
        for (String path : new String[] {writableEmbeddedBundle(context).getPath(), getWebViewBasePath(context)}) {
            // A candidate must be an existing folder and is skipped if already listed, so a
            // persisted path equal to the copy appears once; with neither, the list is empty.
            if (path != null && new File(path).isDirectory() && !basePaths.contains(path)) {
                basePaths.add(path);
            }
        }
        return basePaths;
    }
}
