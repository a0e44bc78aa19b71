package com.garrobex.common.ui.util;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Helper class to read the content of a resource.
 */
public class ResourceReader {
    private Resources resources;

    public ResourceReader(Resources resources) {
        this.resources = resources;
    }

    /**
     * Read the entire stream. Return the stream as a String.
     *
     * @param stream to read.
     * @return the stream as a String.
     * @throws IOException if reading fails.
     */
    public static String readStream(InputStream stream) throws IOException {
        // Decodes with the platform default charset.
        final InputStreamReader streamReader = new InputStreamReader(stream);
        final StringBuilder builder = new StringBuilder();
        // The buffer is at least 1024 chars, or available() if larger. available() is only a hint,
        // so the loop reads until -1.
        final char[] buffer = new char[Math.max(stream.available(), 1024)];
        int read;
        while ((read = streamReader.read(buffer, 0, buffer.length)) != -1) {
            builder.append(buffer, 0, read);
        }

        return builder.toString();
    }

    /**
     * Returns the resource for the given resource id. Same functionality as
     * {@link android.content.res.Resources#openRawResource(int)} but in addition, converts the
     * stream to String (i.e reads the entire stream and returns a string).
     *
     * @param id an id of the raw data to read.
     * @return a String of the raw data requested.
     * @throws IOException if reading fails.
     */
    public String readRawResource(int id) throws IOException {
        // try-with-resources closes the stream even if reading throws.
        try (InputStream stream = resources.openRawResource(id)) {
            return readStream(stream);
        }
    }

    /**
     * Reads line by line from the given stream. Returns the entire stream as a String.
     *
     * @param stream to read.
     * @return the stream as a String.
     * @throws IOException if reading fails.
     */
    public static String readLines(InputStream stream) throws IOException {
        // The reader is not closed here; closing the stream is left to the caller.
        final BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        final StringBuilder builder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // readLine drops line terminators, so lines are joined with no separator: "a\nb"
            // becomes "ab".
            builder.append(line);
        }

        return builder.toString();
    }

    /**
     * Returns the resource for the given resource id. Same functionality as
     * {@link android.content.res.Resources#openRawResource(int)} but in addition, converts the
     * stream to String line by line and returns the entire content as string.
     *
     * @param id an id of the raw data to read.
     * @return a String of the raw data requested.
     * @throws IOException if reading fails.
     */
    public String readRawResourceLines(int id) throws IOException {
        // The stream is closed once reading ends or fails.
        try (InputStream stream = resources.openRawResource(id)) {
            return readLines(stream);
        }
    }
}
