// Stand-in for the host platform: reads and writes one entity's records in the in-memory store.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    public DynamicObject[] load(String selectProperties, QFilter[] filters) {
        List<DynamicObject> records = DataStore.load(entityName, filters, null);
        return records.toArray(new DynamicObject[0]);
    }

    /** The selected fields of the record with that pk, or null. */
    public DynamicObject queryOne(String selectFields, Object pk) {
        List<DynamicObject> rows = DataStore.query(entityName, selectFields, new QFilter("id", "=", pk).toArray(), null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The whole record with that pk, or null. */
    public DynamicObject loadOne(Object pk) {
        List<DynamicObject> records = DataStore.load(entityName, new QFilter("id", "=", pk).toArray(), null);
        return records.isEmpty() ? null : records.get(0);
    }

    public DynamicObject loadSingle(Object pk) {
        return loadOne(pk);
    }

    public Object[] save(DynamicObject[] records) {
        Object[] ids = new Object[records.length];
        for (int i = 0; i < records.length; i++) {
            ids[i] = DataStore.save(records[i]).getPkValue();
        }
        return ids;
    }
}
