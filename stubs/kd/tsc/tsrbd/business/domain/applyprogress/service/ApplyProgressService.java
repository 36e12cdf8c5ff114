// Replacement for the base-data application: the application-progress configuration of a
// recruitment category (tsrbd_applyprogress: reccategory, recrustg_entry, recrustat_entry,
// filestatus_entry), read from the store.
package kd.tsc.tsrbd.business.domain.applyprogress.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.business.domain.CommonDomain;

public final class ApplyProgressService {
    private ApplyProgressService() {
    }

    public static DynamicObject getApplyProgressByReCruTyp(Long recCategoryId) {
        return new CommonDomain("tsrbd_applyprogress").queryOne("", new QFilter("reccategory", "=", recCategoryId).toArray());
    }
}
