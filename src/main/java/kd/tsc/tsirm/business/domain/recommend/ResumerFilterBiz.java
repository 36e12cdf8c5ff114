/*
 * Reads the business key of a workflow instance's task through a query on wf_task. init builds a
 * new, stateless instance on each call.
 */
package kd.tsc.tsirm.business.domain.recommend;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 流程中的业务：流程实例当前待办任务（wf_task）的业务主键
 */
public final class ResumerFilterBiz {

    private ResumerFilterBiz() {
    }

    public static ResumerFilterBiz init() {
        return new ResumerFilterBiz();
    }

    /**
     * 流程实例当前任务的业务主键，没有时为 0
     */
    public Long getNodeIdByBusinesskey(Long processInstanceId) {
        DynamicObject task = QueryServiceHelper.queryOne("wf_task", "businesskey",
                new QFilter("processinstanceid", "=", processInstanceId).toArray());
        // A missing task gives 0, not null.
        return task == null ? 0L : task.getLong("businesskey");
    }
}
