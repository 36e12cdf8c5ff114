/*
 * Reports who holds the flow lock on a candidate's employee record. Each applicant file is mapped
 * through its employee to a lock row, and that row's locker is compared with the current user.
 * getInstance builds a new stateless implementation on every call.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.enums.AppFileFlowLockStatusEnum;

/**
 * 候选人流程锁（tsirm_appfileflowlock：employee 被 locker 锁定）
 */
public interface IAppFileFlowLockDomainService {

    static IAppFileFlowLockDomainService getInstance() {
        return new IAppFileFlowLockDomainService() {
        };
    }

    /**
     * 员工的流程锁，没有时为 null
     */
    default DynamicObject getFlowLockByEmployeeId(long employeeId, String selectFields) {
        // The lookup is by employee only, so all files of the same employee share one lock.
        return new HRBaseServiceHelper("tsirm_appfileflowlock").loadOne(selectFields,
                new QFilter("employee", "=", employeeId).toArray());
    }

    /**
     * 档案的锁定状态：员工没有锁为未锁定，当前用户锁定为蓝锁，他人锁定为灰锁
     */
    default AppFileFlowLockStatusEnum getFlowLockStatusByAppFile(DynamicObject appFile) {
        DynamicObject lock = getFlowLockByEmployeeId(appFile.getLong("employee.id"), "locker");
        if (lock == null) {
            return AppFileFlowLockStatusEnum.UNLOCK;
        }
        // Compares the locker id with the session user; for example, a lock by user 7 reads
        // BLUE_LOCK for user 7 and GRAY_LOCK for anyone else.
        return lock.getLong("locker.id") == RequestContext.get().getCurrUserId()
                ? AppFileFlowLockStatusEnum.BLUE_LOCK : AppFileFlowLockStatusEnum.GRAY_LOCK;
    }

    default Map<Long, AppFileFlowLockStatusEnum> getFlowLockStatusByAppFiles(Collection<DynamicObject> appFiles) {
        // One lock lookup per file, keyed by file id, so a repeated file overwrites its own entry.
        Map<Long, AppFileFlowLockStatusEnum> statuses = new HashMap<>(appFiles.size());
        appFiles.forEach(appFile -> statuses.put(appFile.getLong("id"), getFlowLockStatusByAppFile(appFile)));
        return statuses;
    }
}
