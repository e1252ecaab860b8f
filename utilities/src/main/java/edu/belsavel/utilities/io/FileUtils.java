/*
 * Strips the last extension from a file name through Guava; "a.b.csv" gives "a.b", and a name
 * without a dot is unchanged.
 */
package edu.belsavel.utilities.io;

import java.io.File;

import com.google.common.io.Files;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * "mask.csv" gives "mask".
     */
    public static String getFilenameWithoutExtension(File file) {
        return Files.getNameWithoutExtension(file.getName());
    }
}
