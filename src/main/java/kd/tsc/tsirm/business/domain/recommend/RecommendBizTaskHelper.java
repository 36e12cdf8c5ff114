/*
 * Closes the to-do tasks of resume recommendations with one load and one save, through one helper
 * shared by all calls.
 */
package kd.tsc.tsirm.business.domain.recommend;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才推荐的待办任务：反馈后完成
 */
public final class RecommendBizTaskHelper {

    /**
     * 任务状态：待处理、已完成
     */
    public static final String TASK_STATUS_TODO = "A";

    public static final String TASK_STATUS_DONE = "C";

    private static final HRBaseServiceHelper TASK = new HRBaseServiceHelper("tsirm_recommendtask");

    private RecommendBizTaskHelper() {
    }

    public static void completeTaskByRecommendId(long recommendId) {
        completeTasksByRecommendIds(Collections.singletonList(recommendId));
    }

    /**
     * 这些推荐的待处理任务标记为已完成并记下完成时间
     */
    public static void completeTasksByRecommendIds(List<Long> recommendIds) {
        // Only tasks still to do are loaded, with all fields, so finished tasks keep their first
        // completion time.
        DynamicObject[] tasks = TASK.load("", new QFilter[]{new QFilter("recommend", "in", recommendIds),
            new QFilter("taskstatus", "=", TASK_STATUS_TODO)});
        for (DynamicObject task : tasks) {
            task.set("taskstatus", TASK_STATUS_DONE);
            // Each task gets its own Date, so times may differ slightly within one call.
            task.set("completetime", new Date());
        }
        // All changed tasks go in a single save.
        TASK.save(tasks);
    }
}
