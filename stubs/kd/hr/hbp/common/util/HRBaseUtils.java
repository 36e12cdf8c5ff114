// Stand-in for the host platform: joins values into one text.
package kd.hr.hbp.common.util;

import java.util.Collection;
import java.util.stream.Collectors;

public final class HRBaseUtils {
    private HRBaseUtils() {
    }

    public static String join(Collection<?> values, String separator) {
        return values.stream().map(String::valueOf).collect(Collectors.joining(separator));
    }
}
