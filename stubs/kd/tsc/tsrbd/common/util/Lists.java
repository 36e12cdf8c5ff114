// Replacement for the base-data application: list building, handed on to guava.
package kd.tsc.tsrbd.common.util;

import java.util.List;

public final class Lists {
    private Lists() {
    }

    /** A new, changeable list of the elements. */
    @SafeVarargs
    public static <T> List<T> newArrayList(T... elements) {
        return com.google.common.collect.Lists.newArrayList(elements);
    }
}
