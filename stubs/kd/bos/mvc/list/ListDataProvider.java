// Stand-in for the host platform: fetches a list's rows from the store with the list's filters and
// order; a plug-in may hand the list a subclass of its own.
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {
    private String entityName;
    private QFilter[] filters;
    private String orderBy;

    /** Set by the list before it fetches. */
    void setQuery(String entityName, List<QFilter> filters, String orderBy) {
        this.entityName = entityName;
        this.filters = filters.toArray(new QFilter[0]);
        this.orderBy = orderBy;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(entityName));
        List<DynamicObject> all = DataStore.load(entityName, filters, orderBy);
        rows.addAll(all.subList(Math.min(start, all.size()), Math.min(all.size(), start + limit)));
        return rows;
    }
}
