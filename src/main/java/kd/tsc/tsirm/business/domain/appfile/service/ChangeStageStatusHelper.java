/*
 * Reads a recruitment process's stage rows and a recruitment status's reason rows by loading the
 * parent base data by id.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 招聘流程的阶段、状态与原因
 */
public final class ChangeStageStatusHelper {

    private ChangeStageStatusHelper() {
    }

    /**
     * 流程的阶段分录，每行含阶段 rqmtstg 及其状态子分录 subentryentity（jobstatus）
     */
    public static DynamicObjectCollection queryProcessEntryStage(long processId) {
        DynamicObject process = new HRBaseServiceHelper("tsrbd_recruproc").loadOne(processId);
        // A process that does not load yields an empty collection rather than null, so callers can
        // iterate the result without a check.
        return process == null ? new DynamicObjectCollection() : process.getDynamicObjectCollection("entryentity");
    }

    /**
     * 状态的原因分录，每行含原因 reasonnumber
     */
    public static DynamicObjectCollection queryReasonCollection(long statusId) {
        DynamicObject status = new HRBaseServiceHelper("tsrbd_recrustat").loadOne(statusId);
        // The same rule applies to a status that does not load: the result is an empty collection.
        return status == null ? new DynamicObjectCollection() : status.getDynamicObjectCollection("reasonentry");
    }
}
