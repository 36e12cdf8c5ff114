// Stand-in for the host platform: dates in the display format of an entity's field (date and time
// to the minute here for every field).
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class HRInteDateTimeUtil {
    private HRInteDateTimeUtil() {
    }

    public static String formatDate(String entity, String field, Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }
}
