// Replacement for the base-data application: conversions between Date and LocalDateTime.
package kd.tsc.tsrbd.common.utils;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

public final class DateUtils {
    private DateUtils() {
    }

    public static LocalDateTime getLocalDateTimeByDate(Date date) {
        return date == null ? null : LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    public static Date getDateByLocalDateTime(LocalDateTime dateTime) {
        return dateTime == null ? null : Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }
}
