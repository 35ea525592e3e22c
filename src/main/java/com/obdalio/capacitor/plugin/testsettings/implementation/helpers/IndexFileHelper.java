/*
 * Finds every index.html under a base folder and rewrites quoted string values in those files by
 * key. find lists the values given to one key. patchIndexFile applies a whole JSON mapping of keys
 * to new values and writes the file back once, after all replacements.
 */
package com.obdalio.capacitor.plugin.testsettings.implementation.helpers;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class IndexFileHelper {
    private IndexFileHelper() { }

    /** The index.html files under basePath, the root one first. */
    public static ArrayList<String> findIndexFiles(String basePath, Context context) {
        ArrayList<String> indexFiles = new ArrayList<>();
        collectIndexFiles(new File(basePath), indexFiles);
        return indexFiles;
    }

    private static void collectIndexFiles(File folder, ArrayList<String> indexFiles) {
        File indexFile = new File(folder, "index.html");
        if (indexFile.isFile()) {
            indexFiles.add(indexFile.getPath());
        }
        File[] subfolders = folder.listFiles(File::isDirectory);
        if (subfolders != null) {
            // Sorting makes the walk order stable across runs: the root file comes first, then
            // subfolders in name order, depth first.
            Arrays.sort(subfolders);
            for (File subfolder : subfolders) {
                collectIndexFiles(subfolder, indexFiles);
            }
        }
    }

    /** Matches key: "value" and "key":"value"; group 1 runs up to the value's opening quote, group 2 is the value. */
    private static Pattern valuePattern(String key) {
        // The lookbehind stops a key from matching inside a longer name, so key "Url" does not
        // match "baseUrl"; the value itself cannot hold a double quote.
        return Pattern.compile("((?<![\\w$])\"?" + Pattern.quote(key) + "\"?\\s*:\\s*\")([^\"]*)\"");
    }

    /** The quoted string values given to key in the content, in order. */
    public static ArrayList<String> find(String key, String content) {
        ArrayList<String> values = new ArrayList<>();
        Matcher matcher = valuePattern(key).matcher(content);
        while (matcher.find()) {
            values.add(matcher.group(2));
        }
        return values;
    }

    /** Gives every value of each of the mapping's keys in the file the mapping's value, and writes the file back. */
    public static void patchIndexFile(String path, JSONObject mapping, Context context) {
        String content = FileHelper.readFromFile(path);
        for (Iterator<String> keys = mapping.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // quoteReplacement keeps any $ and backslash in the new value literal.
            String value = Matcher.quoteReplacement(mapping.optString(key));
            content = valuePattern(key).matcher(content).replaceAll("$1" + value + "\"");
        }
        FileHelper.writeToFile(path, content);
    }
}
