// Stand-in for the host platform: reads and writes one entity's records in the in-memory store.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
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

    /** The record with that pk, or null; records are read whole whatever fields are named. */
    public DynamicObject queryOne(String selectFields, Object pk) {
        return loadOne(pk);
    }

    public DynamicObject queryOne(Object pk) {
        return loadOne(pk);
    }

    /** The record's own columns (references as their ids) of the selected fields, or null. */
    public DynamicObject queryOriginalOne(String selectFields, Object pk) {
        DynamicObject row = queryOne(selectFields, pk);
        if (row != null) {
            row.getValues().replaceAll((k, v) -> v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
        }
        return row;
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return load(selectFields, filters);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return DataStore.load(entityName, filters, orderBy).toArray(new DynamicObject[0]);
    }

    /** The number of the entity's records that meet the filters. */
    public int count(String entityName, QFilter[] filters) {
        return DataStore.load(entityName, filters, null).size();
    }

    /** Rows of the selected fields under the names asked for. */
    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return DataStore.query(entityName, selectFields, filters, null);
    }

    public DynamicObject[] load(QFilter[] filters) {
        return load("", filters);
    }

    /** The first record that meets the filter, or null. */
    public DynamicObject loadDynamicObject(QFilter filter) {
        DynamicObject[] found = load(filter.toArray());
        return found.length == 0 ? null : found[0];
    }

    public DynamicObject loadOne(String selectFields, QFilter[] filters) {
        DynamicObject[] found = load(selectFields, filters);
        return found.length == 0 ? null : found[0];
    }

    public DynamicObject loadOne(String selectFields, Object pk) {
        return loadOne(pk);
    }

    public boolean isExists(QFilter filter) {
        return load(filter.toArray()).length > 0;
    }

    /** The records' own columns (references as their ids) in that order. */
    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = DataStore.query(entityName, selectFields, filters, orderBy);
        return rows.toArray(new DynamicObject[0]);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return load("", filters);
    }

    /** The whole record with that pk, or null. */
    public DynamicObject loadOne(Object pk) {
        List<DynamicObject> records = DataStore.load(entityName, new QFilter("id", "=", pk).toArray(), null);
        return records.isEmpty() ? null : records.get(0);
    }

    public DynamicObject loadSingle(Object pk) {
        return loadOne(pk);
    }

    public int deleteByFilter(QFilter[] filters) {
        return DataStore.delete(entityName, filters);
    }

    public Object[] save(DynamicObject[] records) {
        Object[] ids = new Object[records.length];
        for (int i = 0; i < records.length; i++) {
            ids[i] = DataStore.save(records[i]).getPkValue();
        }
        return ids;
    }
}
