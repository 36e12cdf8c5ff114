// Replacement for the base-data application: property paths.
package kd.tsc.tsrbd.common.util;

public final class TSCBaseUtils {
    private TSCBaseUtils() {
    }

    /** The value as text; none gives an empty text. */
    public static String getString(Object value) {
        return value == null ? "" : value.toString();
    }

    /** The dotted property path of the parts, such as entryentity.advert.id. */
    public static String getSelPropDot(String... parts) {
        return String.join(".", parts);
    }
}
