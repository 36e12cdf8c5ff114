package kd.tsc.tsirm.business.domain.appfile.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 应聘档案
 */
public final class AppFileHelper {

    private AppFileHelper() {
    }

    public static DynamicObject[] queryAppFiles(List<Long> appFileIds, String selectFields) {
        return new HRBaseServiceHelper("tsirm_appfile").load(selectFields, new QFilter("id", "in", appFileIds).toArray());
    }
}
