// Replacement for the base-data application: dictionary settings, read from the store
// (tsrbd_dicconfig: number, value).
package kd.tsc.tsrbd.business.domain.config.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.business.domain.CommonDomain;

public class DicConfigHelper {
    private static final DicConfigHelper INSTANCE = new DicConfigHelper();

    public static DicConfigHelper getInstance() {
        return INSTANCE;
    }

    /** The AI process that writes position job descriptions, or null while none is set. */
    public String getPositionJdTask() {
        DynamicObject config = new CommonDomain("tsrbd_dicconfig").queryOne("value",
                new QFilter("number", "=", "positionjdtask").toArray());
        return config == null ? null : config.getString("value");
    }
}
