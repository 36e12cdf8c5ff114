// Replacement for the base-data application: loads an entity's records by id.
package kd.tsc.tsrbd.business.domain.base;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public final class BaseHelper {
    private BaseHelper() {
    }

    /** The record of that id, or null. */
    public static DynamicObject selectById(long id, String entityName) {
        List<DynamicObject> found = DataStore.load(entityName, new QFilter("id", "=", id).toArray(), null);
        return found.isEmpty() ? null : found.get(0);
    }

    public static List<DynamicObject> selectByIdList(List<Long> ids, String entityName) {
        return DataStore.load(entityName, new QFilter("id", "in", ids).toArray(), null);
    }
}
