// Replacement for the base-data application: queries one entity's records in the store, as whole
// records (references and entries included) whatever fields are named.
package kd.tsc.tsrbd.business.domain;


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

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, null, filters);
    }

    public DynamicObject[] query(String selectFields, String orderBy, QFilter[] filters) {
        return DataStore.load(entityName, filters, orderBy).toArray(new DynamicObject[0]);
    }
}
