/*
 * Thin loader for tsirm_hireapproval rows that uses the caller's fields and filters.
 */
package kd.tsc.tsirm.business.domain.hire.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 录用审批单数据服务
 */
public final class HireApprovalDomainService {

    public static final String ENTITY = "tsirm_hireapproval";

    private HireApprovalDomainService() {
    }

    /**
     * A new service helper is built on each call, so nothing is kept between loads.
     */
    public static DynamicObject[] loadHireApproval(String selectFields, QFilter[] filters) {
        return new HRBaseServiceHelper(ENTITY).load(selectFields, filters);
    }
}
