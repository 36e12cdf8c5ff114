// Replacement for the base-data application: string matching.
package kd.tsc.tsrbd.common.util;

import java.util.Arrays;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean anyMatchStr(String value, String... candidates) {
        return value != null && Arrays.asList(candidates).contains(value);
    }

    public static boolean noneMatchStr(String value, String... candidates) {
        return !anyMatchStr(value, candidates);
    }
}
