/*
 * Validation rules for interview arrangements. checkIntvObject tests a batch of planned interviews
 * against each other and against every stored arrangement that has a date and is not cancelled.
 * Stored rows are converted through toCheckObj and compared with overlaps. The remaining checks
 * each load an arrangement or its evaluations and return a pass flag, with a localized message
 * when the check fails.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvcheck;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.intv.service.CancelIntvResultEntity;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvVariableInfoHelper;
import kd.tsc.tsirm.common.util.IntvDateUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 面试校验：面试官与地点的时间冲突（本次安排之间及与已有的面试安排 tsirm_argintv），能否取消面试
 */
public final class IntvCheckHelper {

    /**
     * 面试安排的任务状态：进行中、已取消
     */
    private static final String TASK_STATUS_PROCESS = "A";

    private static final String TASK_STATUS_CANCEL = "B";

    /**
     * Shared helper for the arrangement entity, used by every check in this class.
     */
    private static final HRBaseServiceHelper ARG_INTV = new HRBaseServiceHelper("tsirm_argintv");

    private IntvCheckHelper() {
    }

    /**
     * 多选面试官字段中的用户 id
     */
    public static List<Long> getIntvers(DynamicObjectCollection intvers) {
        // Ids of zero or below are dropped, so empty rows never count as an interviewer.
        return intvers.stream().map(intver -> intver.getLong("fbasedataid_id")).filter(id -> id > 0L)
                .collect(Collectors.toList());
    }

    /**
     * 逐个校验：与本次其他安排或未取消的已有安排时间重叠，且面试官相同或地点相同时不通过
     */
    public static List<IntvCheckResultEntity> checkIntvObject(List<IntvCheckEntity> checkObjs) {
        // The batch itself is included, so two planned interviews in the same call can conflict
        // with each other.
        List<IntvCheckEntity> others = new ArrayList<>(checkObjs);
        // Every stored arrangement with a date is loaded on each call, and the cancelled-status
        // check is done in memory.
        for (DynamicObject argIntv : ARG_INTV.load("", new QFilter("intvdate", "is not null", null).toArray())) {
            if (!TASK_STATUS_CANCEL.equals(argIntv.getString("taskstatus"))) {
                others.add(toCheckObj(argIntv));
            }
        }
        List<IntvCheckResultEntity> results = new ArrayList<>(checkObjs.size());
        for (IntvCheckEntity checkObj : checkObjs) {
            String message = null;
            for (IntvCheckEntity other : others) {
                // The identity comparison only stops an object from being compared with itself.
                if (other == checkObj || !overlaps(checkObj, other)) {
                    continue;
                }
                // A shared interviewer takes priority over a shared address, and the first
                // conflicting interview ends the search.
                if (!Collections.disjoint(checkObj.getIntvers(), other.getIntvers())) {
                    message = ResManager.loadKDString("“%s”的面试官在该时间段已有面试安排。", "IntvCheckHelper_0",
                            "tsc-tsirm-business");
                } else if (StringUtils.isNotEmpty(checkObj.getIntvAddress())
                        && checkObj.getIntvAddress().equals(other.getIntvAddress())) {
                    message = ResManager.loadKDString("“%s”的面试地点在该时间段已有面试安排。", "IntvCheckHelper_1",
                            "tsc-tsirm-business");
                }
                if (message != null) {
                    // The placeholder is filled with the checked object's name.
                    message = String.format(Locale.ROOT, message, checkObj.getObjName());
                    break;
                }
            }
            // One result per input, in input order; a result passes when no message was set.
            results.add(new IntvCheckResultEntity(message == null, message));
        }
        return results;
    }

    /**
     * 面试安排中有进行中的才可取消，已结束或已取消的跳过
     */
    public static CancelIntvResultEntity checkAppFileIntv(List<Long> argIntvIds) {
        // Null ids are removed before the in filter; an empty or all-null list finds nothing and
        // returns false.
        return new CancelIntvResultEntity(Arrays.stream(ARG_INTV.load("taskstatus",
                new QFilter("id", "in", argIntvIds.stream().filter(Objects::nonNull).collect(Collectors.toList()))
                        .toArray()))
                .anyMatch(argIntv -> TASK_STATUS_PROCESS.equals(argIntv.getString("taskstatus"))));
    }

    public static CancelIntvResultEntity checkAppFileIntv(DynamicObject argIntv) {
        return checkAppFileIntv(Collections.singletonList(argIntv.getLong("id")));
    }

    /**
     * 面试安排仍在进行中
     */
    public static IntvCheckResultEntity checkIntvState(Long argIntvId) {
        DynamicObject argIntv = ARG_INTV.loadOne(argIntvId);
        // A missing arrangement also fails, with the same message.
        boolean inProcess = argIntv != null && TASK_STATUS_PROCESS.equals(argIntv.getString("taskstatus"));
        return new IntvCheckResultEntity(inProcess, inProcess ? null
                : ResManager.loadKDString("面试已结束或已取消。", "IntvCheckHelper_2", "tsc-tsirm-business"));
    }

    /**
     * 面试尚未开始
     */
    public static IntvCheckResultEntity checkIntvStartTime(Long argIntvId) {
        DynamicObject argIntv = ARG_INTV.loadOne(argIntvId);
        // A missing arrangement also fails, and is reported as already started.
        boolean notStarted = argIntv != null
                && !IntvDateUtil.intvTimeIsBeforeNow(argIntv.getDate("intvdate"), argIntv.getLong("intvstarttime"));
        return new IntvCheckResultEntity(notStarted, notStarted ? null
                : ResManager.loadKDString("面试已开始。", "IntvCheckHelper_3", "tsc-tsirm-business"));
    }

    /**
     * 面试安排的面试评价都还待处理
     */
    public static IntvCheckResultEntity checkIntvevlState(Long argIntvId) {
        // Only the handle status is loaded; with no evaluations at all the check passes, since
        // allMatch on nothing is true.
        boolean pending = Arrays.stream(new HRBaseServiceHelper("tsirm_intvevl").load("handlestatus",
                new QFilter("argintv", "=", argIntvId).toArray())).allMatch(intvEvl -> "A".equals(intvEvl.getString("handlestatus")));
        return new IntvCheckResultEntity(pending, pending ? null
                : ResManager.loadKDString("面试官已评价。", "IntvCheckHelper_4", "tsc-tsirm-business"));
    }

    private static boolean overlaps(IntvCheckEntity one, IntvCheckEntity other) {
        // The comparison is strict, so intervals that only touch do not overlap. Example:
        // 9:00–10:00 and 10:00–11:00 pass, while 9:00–10:30 and 10:00–11:00 conflict. Any null
        // time means no overlap.
        return one.getIntvStartTime() != null && one.getIntvEndTime() != null && other.getIntvStartTime() != null
                && other.getIntvEndTime() != null && one.getIntvStartTime().before(other.getIntvEndTime())
                && other.getIntvStartTime().before(one.getIntvEndTime());
    }

    private static IntvCheckEntity toCheckObj(DynamicObject argIntv) {
        IntvCheckEntity checkObj = new IntvCheckEntity();
        checkObj.setIntvers(getIntvers(argIntv.getDynamicObjectCollection("intver")));
        if (argIntv.getDynamicObject("addressdetail") != null) {
            // The stored address is country, city, detail address and room concatenated in that
            // order after each passes through handel, so a planned interview's address must be
            // built the same way to match.
            checkObj.setIntvAddress(IntvVariableInfoHelper.handel(argIntv.getString("addressdetail.country.name"))
                    + IntvVariableInfoHelper.handel(argIntv.getString("addressdetail.city.name"))
                    + IntvVariableInfoHelper.handel(argIntv.getString("addressdetail.detailaddr.name"))
                    + IntvVariableInfoHelper.handel(argIntv.getString("interviewroom")));
        }
        Date intvDate = argIntv.getDate("intvdate");
        // getIntvDateTime turns the date plus each time value into the Date values that overlaps
        // compares.
        checkObj.setIntvStartTime(IntvDateUtil.getIntvDateTime(intvDate, argIntv.getLong("intvstarttime")));
        checkObj.setIntvEndTime(IntvDateUtil.getIntvDateTime(intvDate, argIntv.getLong("intvendtime")));
        return checkObj;
    }
}
