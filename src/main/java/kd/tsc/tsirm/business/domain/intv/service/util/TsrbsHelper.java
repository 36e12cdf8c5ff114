/*
 * Thin static wrappers over HRBaseServiceHelper for loading and saving records of any entity the
 * caller names. Each call builds a new helper for that entity, so no state is kept between calls.
 */
package kd.tsc.tsirm.business.domain.intv.service.util;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 面试数据的读写：按 id 或条件查询记录，保存修改
 */
public final class TsrbsHelper {

    private TsrbsHelper() {
    }

    /**
     * 该 id 的记录，没有 id 或没有记录时为 null
     */
    public static DynamicObject selectById(Long id, String entityName) {
        return id == null ? null : new HRBaseServiceHelper(entityName).loadOne(id);
    }

    public static List<DynamicObject> selectByFilter(String selectFields, QFilter[] filters, String entityName) {
        // Arrays.asList returns a fixed-size list backed by the loaded array, so calling add or
        // remove on it throws.
        return Arrays.asList(new HRBaseServiceHelper(entityName).load(selectFields, filters));
    }

    public static List<DynamicObject> selectByFilter(QFilter[] filters, String entityName) {
        return selectByFilter("", filters, entityName);
    }

    public static void update(DynamicObject record, String entityName) {
        // Saves the single record immediately as a one-element batch.
        new HRBaseServiceHelper(entityName).save(new DynamicObject[]{record});
    }
}
