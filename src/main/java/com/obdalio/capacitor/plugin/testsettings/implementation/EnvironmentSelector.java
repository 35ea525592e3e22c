/*
 * Keeps the chosen backend environment in preferences and rewrites the served web bundle's index
 * files to match it. setSelectedEnvironment first prepares a writable copy of the embedded bundle
 * and reports its path, then patches the index files under each web server base path with entries
 * read from the environment's mapping file, then stores the choice and notifies the listener.
 * readActiveEnvironment works the other way, reading the first baseUrl back out of the served
 * index file.
 */
package com.obdalio.capacitor.plugin.testsettings.implementation;

import android.content.Context;
import android.util.Log;

import com.obdalio.capacitor.plugin.testsettings.implementation.helpers.CapacitorHelper;
import com.obdalio.capacitor.plugin.testsettings.implementation.helpers.FileHelper;
import com.obdalio.capacitor.plugin.testsettings.implementation.helpers.IndexFileHelper;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class EnvironmentSelector {

    public interface OnEnvironmentChangedListener {
        void onEnvironmentChanged(BackendEnvironment backendEnvironment);
        void onWritableEmbeddedBundlePrepared(String basePath);
    }

    private final Context context;
    private final Preferences preferences;

    /**
     * Static, so all selector instances share one listener and each registration replaces the
     * previous one.
     */
    private static OnEnvironmentChangedListener onEnvironmentChangedListener;

    public EnvironmentSelector(Context context) {
        this.context = context;
        this.preferences = new Preferences(context);
    }

    public void setOnEnvironmentChangedListener(OnEnvironmentChangedListener listener) {
        onEnvironmentChangedListener = listener;
    }

    public BackendEnvironment getSelectedEnvironment() {
        return preferences.getSelectedBackendEnvironment();
    }

    public BackendEnvironment readActiveEnvironment() {
        String basePath = CapacitorHelper.getWebViewBasePath(this.context);

        // Fallback to production when base path null
        if (basePath == null) {
            return BackendEnvironment.PRODUCTION;
        }

        ArrayList<String> indexFilePaths = IndexFileHelper.findIndexFiles(basePath, this.context);

        // Fallback to production when index files not found
        if (indexFilePaths.isEmpty()) {
            return BackendEnvironment.PRODUCTION;
        }

        // Only the first index file found and the first baseUrl in it are consulted.
        String indexFileContent = FileHelper.readFromFile(indexFilePaths.get(0));
        ArrayList<String> httpUrls = IndexFileHelper.find("baseUrl", indexFileContent);

        // Fallback to production when http urls not found
        if (httpUrls.isEmpty()) {
            return BackendEnvironment.PRODUCTION;
        }

        String httpUrl = httpUrls.get(0);
        String domain = httpUrl.split("https://")[1];
        String domainPrefix = domain.split(".shop.example")[0];
        return BackendEnvironment.fromDomainPrefix(domainPrefix);
    }

    public void setSelectedEnvironment(BackendEnvironment backendEnvironment, boolean notifyListener) {
        // A non-null path means a writable bundle copy exists; it becomes the web view base path
        // and is handed to the listener, which the plugin uses to repoint the bridge.
        String path = CapacitorHelper.prepareWritableEmbeddedBundle(this.context);

        if (path != null) {
            CapacitorHelper.setWebViewBasePath(path, this.context);

            if (onEnvironmentChangedListener != null) {
                onEnvironmentChangedListener.onWritableEmbeddedBundlePrepared(path);
            }
        }

        ArrayList<String> basePaths = CapacitorHelper.getWebServerBasePaths(this.context);

        for (String basePath: basePaths) {
            Log.d("EnvironmentSelector", "\uD83D\uDE80 Patching files in " + basePath);

            JSONObject patchDictionary = loadMappingFor(backendEnvironment, basePath);

            // A missing or unparseable mapping file ends the whole method here, so later base
            // paths are not patched, the preference is not saved and no listener is notified.
            if (patchDictionary == null) {
                return;
            }

            ArrayList<String> indexFilePaths = IndexFileHelper.findIndexFiles(basePath, this.context);

            for (String indexFilePath: indexFilePaths) {
                Log.d("EnvironmentSelector", " > Patching file " + indexFilePath.replace(basePath, ""));
                IndexFileHelper.patchIndexFile(indexFilePath, patchDictionary, this.context);
                // For the top-level index.html only, the last line of the patched file is logged
                // at error level.
                if (indexFilePath.replace(basePath, "").equals("/index.html")) {
                    String content = FileHelper.readFromFile(indexFilePath);
                    String[] lines = content.split("\n");
                    Log.e("EnvironmentSelector", lines[lines.length - 1]);
                }

                Log.e("EnvironmentSelector", String.valueOf(CapacitorHelper.getWebViewBasePath(this.context)));
            }
        }

        preferences.setSelectedBackendEnvironment(backendEnvironment);

        // handleWebBundleUpdated passes false to re-patch without announcing a change.
        if (notifyListener && onEnvironmentChangedListener != null) {
            onEnvironmentChangedListener.onEnvironmentChanged(backendEnvironment);
        }
    }

    /**
     * Returns the mapping file's entries with proxy-prefixed keys renamed, or null when the file
     * cannot be read or parsed.
     */
    private JSONObject loadMappingFor(BackendEnvironment backendEnvironment, String basePath) {

        String filePath = basePath + "/" + backendEnvironment.getMappingFile();

        JSONObject plain;

        try {
            plain = new JSONObject(FileHelper.readFromFile(filePath));
        } catch (RuntimeException | JSONException e) {
            return null;
        }

        JSONObject mapping = new JSONObject();

        Iterator<String> keys = plain.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            String adjustedKey = key;

            // Strip the "proxy" prefix and lower-case the following character
            if (key.startsWith("proxy")) {
                // Example: "proxyBaseUrl" gives "b" plus "aseUrl", i.e. "baseUrl"; keys without
                // the prefix are copied unchanged.
                String lowerCasedFirstElement = String.valueOf(key.charAt(5)).toLowerCase();
                adjustedKey = lowerCasedFirstElement + key.substring(6);
            }

            try {
                mapping.put(adjustedKey, plain.get(key));
            } catch (JSONException e) {
                // A failed put is logged and that key skipped, so the rest of the mapping is still
                // returned.
                Log.e("EnvironmentSelector", "Failed to add key " + adjustedKey + " to  mapping: " + e);
            }
        }

        return mapping;
    }
}
