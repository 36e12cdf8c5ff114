// Replacement for the base-data application: collection arithmetic.
package kd.tsc.tsrbd.common.util;

import java.util.ArrayList;
import java.util.Collection;

public final class TSCCollectionUtil {
    private TSCCollectionUtil() {
    }

    /** The elements of the first collection that the second lacks, in their order. */
    public static <T> Collection<T> differenceCollection(Collection<T> first, Collection<T> second) {
        Collection<T> result = new ArrayList<>(first);
        result.removeAll(second);
        return result;
    }
}
