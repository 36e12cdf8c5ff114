/*
 * Converts between one interview date-time and the split form of a date plus a second-of-day start
 * and end. Every conversion uses the JVM's default time zone.
 */
package kd.tsc.tsirm.common.util;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 面试时间：面试日期（intvdate）加开始、结束时间（当天的秒数 intvstarttime、intvendtime）
 */
public final class IntvDateUtil {

    /**
     * 一分钟的毫秒数
     */
    public static final Integer TIME_NUM = 60 * 1000;

    private IntvDateUtil() {
    }

    /**
     * 由面试时间 intvdatetime 与时长 groupduration（分钟）得出面试日期、开始与结束时间
     */
    public static void switchDateTime(DynamicObject entity) {
        Date dateTime = entity.getDate("intvdatetime");
        if (dateTime == null) {
            return;
        }
        // Uses the default zone, so results depend on the server's zone setting.
        LocalDateTime time = LocalDateTime.ofInstant(dateTime.toInstant(), ZoneId.systemDefault());
        int startTime = time.toLocalTime().toSecondOfDay();
        entity.set("intvdate", Date.from(time.toLocalDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
        entity.set("intvstarttime", startTime);
        // E.g. 10:30 with groupduration 45 gives start 37800 and end 37800 + 2700 = 40500; the end
        // can pass 86399 when the interview runs past midnight.
        entity.set("intvendtime", startTime + entity.getInt("groupduration") * 60);
    }

    /**
     * 面试开始的时刻（面试日期加开始时间）是否已过；没有面试日期时为否
     */
    public static boolean intvTimeIsBeforeNow(Date intvDate, Long startSeconds) {
        // A null start counts as 0, i.e. midnight of the interview date.
        return intvDate != null && getIntvDateTime(intvDate, startSeconds == null ? 0L : startSeconds).before(new Date());
    }

    /**
     * 当天第几秒显示为时间，如 36000 以 HH:mm:ss 显示为 10:00:00
     */
    public static String formatTime(int seconds, String pattern) {
        // seconds must be in 0 to 86399, or LocalTime throws DateTimeException.
        return LocalTime.ofSecondOfDay(seconds).format(DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * 面试日期当天第几秒的时刻
     */
    public static Date getIntvDateTime(Date intvDate, long seconds) {
        // Cuts intvDate down to its local day first, so any time part it carries is dropped before
        // the seconds are added.
        return Date.from(intvDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate()
                .atStartOfDay(ZoneId.systemDefault()).plusSeconds(seconds).toInstant());
    }
}
