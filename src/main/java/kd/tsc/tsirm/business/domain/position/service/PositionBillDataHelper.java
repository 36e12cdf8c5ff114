/*
 * Loads recruitment position application bills from the entity the caller names. It returns either
 * every bill whose bill number is in the given list, or a single bill found by primary key.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 招聘职位申请单数据
 */
public final class PositionBillDataHelper {

    private PositionBillDataHelper() {
    }

    public static DynamicObject[] getPositionBillByBillNo(String entity, List<String> billNos) {
        return new HRBaseServiceHelper(entity).load("", new QFilter("billno", "in", billNos).toArray());
    }

    public static DynamicObject getPositionBillByBillId(String entity, Long billId) {
        return new HRBaseServiceHelper(entity).loadOne(billId);
    }
}
