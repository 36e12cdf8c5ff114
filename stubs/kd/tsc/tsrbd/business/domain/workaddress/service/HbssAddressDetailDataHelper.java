// Replacement for the base-data application: the work addresses (tsrbd_address) by id.
package kd.tsc.tsrbd.business.domain.workaddress.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public final class HbssAddressDetailDataHelper {
    private static final HbssAddressDetailDataHelper INSTANCE = new HbssAddressDetailDataHelper();

    private HbssAddressDetailDataHelper() {
    }

    public static HbssAddressDetailDataHelper getInstance() {
        return INSTANCE;
    }

    /** The address of that id, or null. */
    public DynamicObject loadSingle(Long id) {
        List<DynamicObject> found = DataStore.load("tsrbd_address", new QFilter("id", "=", id).toArray(), null);
        return found.isEmpty() ? null : found.get(0);
    }
}
