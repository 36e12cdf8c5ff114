// Replacement for the base-data application: the organisation tree in the store (bos_adminorg).
package kd.tsc.tsrbd.business.infrastructure.client.org.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public interface IBizOrgUnitService {
    static IBizOrgUnitService getInstance() {
        return () -> {
            List<DynamicObject> roots = DataStore.load("bos_adminorg", new QFilter("parentorg", "is null", null).toArray(), "id");
            return roots.isEmpty() ? null : roots.get(0).getLong("id");
        };
    }

    /** The root of the administrative organisations: the one without a parent. */
    Long getAdminRootOrgId();
}
