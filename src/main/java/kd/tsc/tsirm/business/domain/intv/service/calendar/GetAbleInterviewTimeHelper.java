/*
 * Computes the time slots when all the given interviewers are free. For each interviewer,
 * getCalendarTimes loads their declared slots clipped to the start time, and getArgIntvTimes loads
 * their non-cancelled scheduled interviews. subtract then removes the busy parts, and intersect
 * folds the result into the running common set. Slots are pairs of epoch milliseconds sorted by
 * start.
 */
package kd.tsc.tsirm.business.domain.intv.service.calendar;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckHelper;
import kd.tsc.tsirm.common.entity.intv.ableintvtime.AbleInterviewTimeResultEntity;
import kd.tsc.tsirm.common.util.IntvDateUtil;

/**
 * 面试官共同的可面试时间：各自设置的可面试时段（tsirm_intvcalendar）去掉未取消的面试安排后取交集
 */
public final class GetAbleInterviewTimeHelper {

    private static final HRBaseServiceHelper CALENDAR = new HRBaseServiceHelper("tsirm_intvcalendar");

    private static final HRBaseServiceHelper ARG_INTV = new HRBaseServiceHelper("tsirm_argintv");

    private GetAbleInterviewTimeHelper() {
    }

    public static AbleInterviewTimeResultEntity getAbleInterviewTime(DynamicObjectCollection intvers, Date startTime) {
        // Converts the multi-select interviewer rows to user ids first, dropping empty rows.
        return getAbleInterviewTime(IntvCheckHelper.getIntvers(intvers), startTime);
    }

    /**
     * 从开始时间起的共同可面试时段；没有面试官时为空
     */
    public static AbleInterviewTimeResultEntity getAbleInterviewTime(List<Long> intverIds, Date startTime) {
        // null marks that no interviewer has been processed yet, so the first interviewer's free
        // slots seed the set instead of being intersected with nothing.
        List<long[]> ableTimes = null;
        for (Long intverId : intverIds) {
            List<long[]> free = subtract(getCalendarTimes(intverId, startTime.getTime()), getArgIntvTimes(intverId));
            // Once the set is empty it stays empty, since intersecting with nothing yields
            // nothing.
            ableTimes = ableTimes == null ? free : intersect(ableTimes, free);
        }
        AbleInterviewTimeResultEntity result = new AbleInterviewTimeResultEntity();
        result.setIntverIds(intverIds);
        // An empty id list returns an empty slot list, not null.
        result.setAbleTimes(ableTimes == null ? new ArrayList<>() : ableTimes);
        return result;
    }

    /**
     * 日历控件传来 {"intverIds": [用户 id], "startTime": 毫秒（没有时为现在）}，返回结果的 JSON
     */
    public static String getAbleInterviewTimeByJsonObjStr(String jsonObjStr) {
        JSONObject param = JSON.parseObject(jsonObjStr);
        // A missing intverIds gives an empty list and so an empty result.
        List<Long> intverIds = param.getJSONArray("intverIds") == null ? new ArrayList<>()
                : param.getJSONArray("intverIds").toJavaList(Long.class);
        Long startTime = param.getLong("startTime");
        return JSON.toJSONString(getAbleInterviewTime(intverIds, startTime == null ? new Date() : new Date(startTime)));
    }

    private static List<long[]> getCalendarTimes(long intverId, long from) {
        List<long[]> times = new ArrayList<>();
        for (DynamicObject calendar : CALENDAR.load("entryentity", new QFilter("intver", "=", intverId).toArray())) {
            for (DynamicObject row : calendar.getDynamicObjectCollection("entryentity")) {
                // Slots are clipped so they start no earlier than from. Example: row [100, 200]
                // with from 150 becomes [150, 200]; with from 250 it is dropped.
                long start = Math.max(row.getDate("starttime").getTime(), from);
                if (start < row.getDate("endtime").getTime()) {
                    times.add(new long[]{start, row.getDate("endtime").getTime()});
                }
            }
        }
        times.sort(Comparator.comparingLong(time -> time[0]));
        return times;
    }

    private static List<long[]> getArgIntvTimes(long intverId) {
        List<long[]> times = new ArrayList<>();
        // Only arrangements with a date are loaded; cancelled ones (status B) are skipped below,
        // so in-progress and ended ones both count as busy.
        for (DynamicObject argIntv : ARG_INTV.load("", new QFilter[]{new QFilter("intver.fbasedataid.id", "=", intverId),
            new QFilter("intvdate", "is not null", null)})) {
            if (!"B".equals(argIntv.getString("taskstatus"))) {
                Date intvDate = argIntv.getDate("intvdate");
                times.add(new long[]{IntvDateUtil.getIntvDateTime(intvDate, argIntv.getLong("intvstarttime")).getTime(),
                    IntvDateUtil.getIntvDateTime(intvDate, argIntv.getLong("intvendtime")).getTime()});
            }
        }
        times.sort(Comparator.comparingLong(time -> time[0]));
        return times;
    }

    /**
     * 各时段去掉与已占用时段重叠的部分
     */
    private static List<long[]> subtract(List<long[]> times, List<long[]> busyTimes) {
        List<long[]> result = new ArrayList<>();
        for (long[] time : times) {
            long start = time[0];
            for (long[] busy : busyTimes) {
                // Busy slots must come sorted by start. Example: slot [10, 50] with busy [20, 30]
                // and [40, 60] yields [10, 20] and [30, 40]. The second busy slot pushes start to
                // 60, past the end, so no tail is added.
                if (busy[1] > start && busy[0] < time[1]) {
                    if (busy[0] > start) {
                        result.add(new long[]{start, busy[0]});
                    }
                    start = Math.max(start, busy[1]);
                }
            }
            if (start < time[1]) {
                result.add(new long[]{start, time[1]});
            }
        }
        return result;
    }

    private static List<long[]> intersect(List<long[]> times, List<long[]> others) {
        List<long[]> result = new ArrayList<>();
        for (long[] time : times) {
            for (long[] other : others) {
                // Every pair is compared, so cost grows with the product of the list sizes.
                // Example: [10, 20] and [30, 40] against [15, 35] give [15, 20] and [30, 35];
                // touching ends such as [10, 20] and [20, 30] give nothing.
                long start = Math.max(time[0], other[0]);
                long end = Math.min(time[1], other[1]);
                if (start < end) {
                    result.add(new long[]{start, end});
                }
            }
        }
        result.sort(Comparator.comparingLong(time -> time[0]));
        return result;
    }
}
