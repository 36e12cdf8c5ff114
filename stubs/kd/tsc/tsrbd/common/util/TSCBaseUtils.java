// Replacement for the base-data application: property paths.
package kd.tsc.tsrbd.common.util;

public final class TSCBaseUtils {
    private TSCBaseUtils() {
    }

    /** The dotted property path of the parts, such as entryentity.advert.id. */
    public static String getSelPropDot(String... parts) {
        return String.join(".", parts);
    }
}
