/*
 * Finds the current user's standard resume by resolving the user to an employee and loading that
 * employee's resumes.
 */
package kd.tsc.tsirm.business.domain.rsm.service;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.infrastructure.client.employee.service.IHrpiEmployeeInfoService;

/**
 * 标准简历
 */
public final class StdRsmServiceHelper {

    private StdRsmServiceHelper() {
    }

    /**
     * 当前用户本人的标准简历，没有时为 null
     */
    public static DynamicObject getCurrentPersonStdRsm() {
        Long empId = IHrpiEmployeeInfoService.getInstance().getEmpId(RequestContext.get().getCurrUserId());
        // A user without an employee gets null without any resume query.
        if (empId == null) {
            return null;
        }
        DynamicObject[] resumes = new HRBaseServiceHelper("tsirm_stdrsm").load("",
                new QFilter("employee", "=", empId).toArray());
        // If several resumes match, the first one loaded is returned.
        return resumes.length == 0 ? null : resumes[0];
    }
}
