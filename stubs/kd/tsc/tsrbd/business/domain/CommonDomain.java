// Replacement for the base-data application: queries one entity's records in the store; an empty
// field list reads whole records.
package kd.tsc.tsrbd.business.domain;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public class CommonDomain {
    private final String entityName;

    public CommonDomain(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        DynamicObject[] found = query(selectFields, null, filters);
        return found.length == 0 ? null : found[0];
    }

    public DynamicObject[] query(String selectFields, String orderBy, QFilter[] filters) {
        List<DynamicObject> rows = selectFields == null || selectFields.trim().isEmpty()
                ? DataStore.load(entityName, filters, orderBy) : DataStore.query(entityName, selectFields, filters, orderBy);
        return rows.toArray(new DynamicObject[0]);
    }
}
