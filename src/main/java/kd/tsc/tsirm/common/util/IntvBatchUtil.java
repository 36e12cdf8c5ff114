/*
 * Spreads batch interview settings over candidate rows. getGroupDate fits each candidate's start
 * into a daily window, and assignData writes the unified interviewer, time, duration, address and
 * room into the model's current row. isNameAndClick tells a user's own edit of a row field from
 * changes made while the assign flag is set. Passing one IntvUnifyTimeParam across calls keeps the
 * next-day tip to a single display.
 */
package kd.tsc.tsirm.common.util;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.tsc.tsirm.common.entity.intv.IntvUnifyTimeParam;

import org.apache.commons.lang3.StringUtils;

/**
 * 批量安排面试：统一设置分配到各候选人
 */
public final class IntvBatchUtil {

    /**
     * 候选人行上影响面试官与时间冲突的字段
     */
    private static final List<String> CANDIDATE_FIELDS = Arrays.asList("intverhr", "intver", "intvdatetime",
            "groupduration", "addressdetail", "interviewroom");

    private IntvBatchUtil() {
    }

    /**
     * 用户修改了候选人行的面试官、时间或地点（不在分配统一设置的过程中）
     */
    public static boolean isNameAndClick(String name, String clickButtonAssignDataFlag) {
        // E.g. name intver with an empty flag gives true; with flag "1" it gives false, and a
        // field not in the list gives false either way.
        return CANDIDATE_FIELDS.contains(name) && StringUtils.isEmpty(clickButtonAssignDataFlag);
    }

    /**
     * 候选人的面试开始时间：不早于时间段开始；在时间段结束前面试不完时顺延至次日时间段开始。
     * 时间段为当天的秒数，未设置时不限
     */
    public static LocalDateTime getGroupDate(LocalDateTime preDate, int duration, int halfBeginTime, int halfEndTime,
                                             IntvUnifyTimeParam param) {
        // A null start, or a window whose begin is not before its end (including 0 and 0 when
        // unset), leaves the time unchanged.
        if (preDate == null || halfBeginTime >= halfEndTime) {
            return preDate;
        }
        // E.g. window 32400 to 43200 (9:00 to 12:00) with 30 minutes: 08:15 becomes 09:00, 11:30
        // ends exactly at 12:00 and stays, and 11:45 would end at 12:15 so it moves to 09:00 the
        // next day.
        LocalDateTime begin = preDate.toLocalDate().atStartOfDay().plusSeconds(halfBeginTime);
        LocalDateTime end = preDate.toLocalDate().atStartOfDay().plusSeconds(halfEndTime);
        if (preDate.isBefore(begin)) {
            return begin;
        }
        // Ending exactly at the window end still fits.
        if (!preDate.plusMinutes(duration).isAfter(end)) {
            return preDate;
        }
        // Only the first overflow shows the tip; later ones see nextDay already true and just
        // move.
        if (!param.isNextDay()) {
            param.setNextDay(true);
            param.getView().showTipNotification(ResManager.loadKDString("部分候选人的面试超出时间段，已顺延至次日。",
                    "IntvBatchUtil_0", "tsc-tsirm-common"));
        }
        // Moves to the next day's window start, not to preDate plus one day.
        return begin.plusDays(1);
    }

    /**
     * 把统一设置的面试官、时间、时长与地点写入候选人的面试安排；未设置的项不改
     */
    public static void assignData(IDataModel model, DynamicObject entity, Date groupDate) {
        DynamicObjectCollection intvers = entity.getDynamicObjectCollection("unifyintver");
        if (!intvers.isEmpty()) {
            // Writes the ids from the multi-select rows as an array; an empty selection keeps the
            // row's current interviewers.
            model.setValue("intver", intvers.stream().map(intver -> intver.getLong("fbasedataid")).toArray());
        }
        if (groupDate != null) {
            model.setValue("intvdatetime", groupDate);
        }
        // A zero duration counts as unset and is not written.
        if (entity.getInt("unifyduration") != 0) {
            model.setValue("groupduration", entity.getInt("unifyduration"));
        }
        if (entity.getDynamicObject("unifyaddressdetail") != null) {
            model.setValue("addressdetail", entity.getDynamicObject("unifyaddressdetail"));
        }
        if (StringUtils.isNotEmpty(entity.getString("unifyinterviewroom"))) {
            model.setValue("interviewroom", entity.getString("unifyinterviewroom"));
        }
    }
}
