// Stand-in for the host platform: date formatting.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class HRDateTimeUtils {
    private HRDateTimeUtils() {
    }

    /** The date as yyyy-MM-dd; no date gives an empty text. */
    public static String format(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    /** The date in that pattern; no date gives an empty text. */
    public static String format(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }
}
