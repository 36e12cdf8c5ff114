/*
 * Lets an interviewer accept or decline their interview tasks in an arrangement, one interview
 * group at a time. getIntvGroupsByIntvId takes a snapshot of the interviewer's tasks per group.
 * The page then re-reads evaluations with getAllIntvevlInfos and uses checkAnswerState to confirm
 * the snapshot is still current. The canAnswer-based checks confirm the answer is allowed, and
 * answer writes the new answer to every task in the chosen groups and to the snapshot.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.constants.entity.GroupEntity;

/**
 * 面试官答复：面试官在面试安排各分组中的面试任务（tsirm_intvtask），同意（答复 B）或拒绝（答复 C）。
 * 任务答复 A 未答复、D 已转交；任务状态 A 进行中、C 已取消；enable 为 1 时启用
 */
public final class InteRverAnswerHelper {

    /**
     * Shared helper for the task entity, used both for loading tasks and for saving answers.
     */
    private static final HRBaseServiceHelper INTV_TASK = new HRBaseServiceHelper("tsirm_intvtask");

    private static final String ANSWER_AGREE = "B";

    private static final String ANSWER_REFUSE = "C";

    private static final String ANSWER_TRANSFER = "D";

    private InteRverAnswerHelper() {
    }

    /**
     * 面试官在该面试安排中的分组，按面试日期与开始时间排序，带上其任务当前的答复与状态
     */
    public static List<GroupEntity> getIntvGroupsByIntvId(Long argIntvId, long userId) {
        // Loads all tasks of this interviewer in the arrangement; an interviewer with no tasks
        // gets an empty list.
        DynamicObject[] tasks = INTV_TASK.load("", new QFilter("argintv", "=", argIntvId)
                .and(new QFilter("interviewer", "=", userId)).toArray());
        Map<Long, GroupEntity> groups = new LinkedHashMap<>();
        // Tasks are ordered by group date (null dates last), then by start time. The LinkedHashMap
        // keeps first-seen order, so the returned groups come out in schedule order.
        Arrays.stream(tasks).sorted(Comparator.comparing((DynamicObject task) -> task.getDate("intvgroup.intvdate"),
                Comparator.nullsLast(Comparator.naturalOrder())).thenComparingLong(task -> task.getLong("intvgroup.intvstarttime")))
                .forEach(task -> {
                    // Only the first task seen for a group sets its date, time, answer and status;
                    // later tasks of the same group add only their ids.
                    GroupEntity group = groups.computeIfAbsent(task.getLong("intvgroup.id"), groupId -> {
                        GroupEntity newGroup = new GroupEntity();
                        newGroup.setGroupId(groupId);
                        newGroup.setIntvDateTypeDate(task.getDate("intvgroup.intvdate"));
                        newGroup.setIntvStartTimeTypeLong(task.getLong("intvgroup.intvstarttime"));
                        newGroup.setInterverAnswer(task.getString("interveranswer"));
                        newGroup.setTaskStatus(task.getString("taskstatus"));
                        return newGroup;
                    });
                    group.getTaskIds().add(task.getLong("id"));
                });
        return new ArrayList<>(groups.values());
    }

    /**
     * 面试安排的全部面试评价，带其面试任务
     */
    public static DynamicObject[] getAllIntvevlInfos(Long argIntvId) {
        return new HRBaseServiceHelper("tsirm_intvevl").load("", new QFilter("argintv", "=", argIntvId).toArray());
    }

    public static DynamicObject[] getIntvevlInfosByGroupId(DynamicObject[] intvevlInfos, Long groupId) {
        // A null group id matches nothing and yields an empty array.
        return Arrays.stream(intvevlInfos).filter(info -> groupId != null && groupId == info.getLong("intvgroup.id"))
                .toArray(DynamicObject[]::new);
    }

    /**
     * 分组中面试官的任务仍是打开页面时的答复与状态
     */
    public static Boolean checkAnswerState(GroupEntity group, DynamicObject[] intvevlInfos) {
        // With no matching tasks this returns true, because allMatch on nothing is true; otherwise
        // a null snapshot answer or status makes it false.
        return groupTasks(group, intvevlInfos).stream()
                .allMatch(task -> group.getInterverAnswer() != null && group.getInterverAnswer().equals(task.getString("interveranswer"))
                        && group.getTaskStatus() != null && group.getTaskStatus().equals(task.getString("taskstatus")));
    }

    /**
     * 分组中面试官的任务都启用、进行中，且尚未同意或转交
     */
    public static boolean checkRverAnswerAgreeState(GroupEntity group, DynamicObject[] intvevlInfos) {
        return canAnswer(group, intvevlInfos, ANSWER_AGREE);
    }

    /**
     * 分组中面试官的任务都启用、进行中，且尚未拒绝或转交
     */
    public static boolean checkRverAnswerRefuseState(GroupEntity group, DynamicObject[] intvevlInfos) {
        return canAnswer(group, intvevlInfos, ANSWER_REFUSE);
    }

    public static void rverAnswerAgree(List<GroupEntity> groups) {
        answer(groups, ANSWER_AGREE);
    }

    public static void rverAnswerRefuse(List<GroupEntity> groups) {
        answer(groups, ANSWER_REFUSE);
    }

    /**
     * 这些分组中面试官的任务
     */
    public static DynamicObject[] getIntvTasks(List<GroupEntity> groups) {
        return INTV_TASK.load("", new QFilter("id", "in", taskIds(groups)).toArray());
    }

    private static boolean canAnswer(GroupEntity group, DynamicObject[] intvevlInfos, String answer) {
        List<DynamicObject> tasks = groupTasks(group, intvevlInfos);
        // Unlike checkAnswerState, no tasks means false. Example for agree: a task that is
        // enabled, in status A and answered A passes; one already answered B (the same answer) or
        // D (transferred) fails.
        return !tasks.isEmpty() && tasks.stream().allMatch(task -> "1".equals(task.getString("enable"))
                && "A".equals(task.getString("taskstatus")) && !answer.equals(task.getString("interveranswer"))
                && !ANSWER_TRANSFER.equals(task.getString("interveranswer")));
    }

    /**
     * 面试评价所属的面试任务中，属于该分组中面试官的
     */
    private static List<DynamicObject> groupTasks(GroupEntity group, DynamicObject[] intvevlInfos) {
        // Tasks are reached through evaluations, so a task with no evaluation is never checked,
        // and a task shared by several evaluations appears more than once.
        return Arrays.stream(intvevlInfos).map(info -> info.getDynamicObject("intvtask"))
                .filter(task -> task != null && group.getTaskIds().contains(task.getLong("id")))
                .collect(Collectors.toList());
    }

    private static void answer(List<GroupEntity> groups, String answer) {
        // With no groups there is nothing to load or save.
        if (groups.isEmpty()) {
            return;
        }
        DynamicObject[] tasks = getIntvTasks(groups);
        Arrays.stream(tasks).forEach(task -> task.set("interveranswer", answer));
        // The snapshot is updated only after the save, so later checkAnswerState calls compare
        // against the answer just written.
        INTV_TASK.save(tasks);
        groups.forEach(group -> group.setInterverAnswer(answer));
    }

    private static List<Long> taskIds(List<GroupEntity> groups) {
        return groups.stream().flatMap(group -> group.getTaskIds().stream()).collect(Collectors.toList());
    }
}
