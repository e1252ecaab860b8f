/*
 * Delegates the null-or-empty test to Guava, so null and "" both give true.
 */
package edu.belsavel.utilities;

import com.google.common.base.Strings;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String s) {
        return Strings.isNullOrEmpty(s);
    }
}
