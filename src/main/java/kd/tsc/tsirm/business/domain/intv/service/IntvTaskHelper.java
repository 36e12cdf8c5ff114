/*
 * Instance helper that loads one interview task, with all fields, matching a filter the caller
 * supplies.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 面试官的面试任务（tsirm_intvtask：argintv、intvgroup、interviewer、enable、taskstatus、interveranswer）
 */
public final class IntvTaskHelper {

    /**
     * 符合条件的第一个面试任务，没有时为 null
     */
    public DynamicObject getIntvTaskObj(QFilter filter) {
        // When several tasks match, no order is applied before one is picked.
        return new HRBaseServiceHelper("tsirm_intvtask").loadOne("", filter.toArray());
    }
}
