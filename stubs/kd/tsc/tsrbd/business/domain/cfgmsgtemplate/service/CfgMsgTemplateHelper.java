// Replacement for the base-data application: the message template variables (tsrbd_msgvariable:
// name as written in brackets, field path, scene), read from the store.
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public final class CfgMsgTemplateHelper {
    private CfgMsgTemplateHelper() {
    }

    /** The variable of that id, or null. */
    public static DynamicObject queryVariablesNameByFieldNew(long variableId) {
        List<DynamicObject> found = DataStore.load("tsrbd_msgvariable", new QFilter("id", "=", variableId).toArray(), null);
        return found.isEmpty() ? null : found.get(0);
    }
}
