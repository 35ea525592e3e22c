/*
 * Reads and writes whole files as UTF-8 text and turns each IOException into a RuntimeException
 * that carries the path. copy moves stream data in 8 KB chunks for the other helpers.
 */
package com.obdalio.capacitor.plugin.testsettings.implementation.helpers;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class FileHelper {
    private FileHelper() { }

    /** The file's text; throws a RuntimeException when it cannot be read. */
    public static String readFromFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // Bytes are decoded only after the whole file is read, so a multi-byte character split
            // across two chunks stays intact.
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            throw new RuntimeException("Cannot read " + path, e);
        }
    }

    /** Replaces the file's text; throws a RuntimeException when it cannot be written. */
    public static void writeToFile(String path, String content) {
        try (OutputStream out = new FileOutputStream(path)) {
            // FileOutputStream truncates the file first, so shorter content leaves no old tail
            // behind.
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException("Cannot write " + path, e);
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read blocks until at least one byte arrives or the stream ends, where it gives -1 and
        // the loop stops.
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
    }
}
