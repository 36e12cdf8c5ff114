/*
 * Singleton that loads one advert release bill from tsirm_advertbill by id, creating a new
 * HRBaseServiceHelper on each call.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 招聘广告发布单数据
 */
public final class AdvertApprovalDataHelper {

    /**
     * Created eagerly; the private constructor keeps it the only instance.
     */
    private static final AdvertApprovalDataHelper INSTANCE = new AdvertApprovalDataHelper();

    private AdvertApprovalDataHelper() {
    }

    public static AdvertApprovalDataHelper getInstance() {
        return INSTANCE;
    }

    public DynamicObject loadApprovalData(long advertBillId) {
        return new HRBaseServiceHelper("tsirm_advertbill").loadOne(advertBillId);
    }
}
