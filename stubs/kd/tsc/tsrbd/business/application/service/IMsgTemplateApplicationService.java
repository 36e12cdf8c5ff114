// Replacement for the base-data application: the message templates (tsrbd_msgtemplate) of a
// recruitment type and scene, read from the store.
package kd.tsc.tsrbd.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public interface IMsgTemplateApplicationService {
    String ENTITY = "tsrbd_msgtemplate";

    static IMsgTemplateApplicationService getInstance() {
        return new IMsgTemplateApplicationService() {
        };
    }

    /** The enabled templates of the recruitment type for the scene. */
    default DynamicObject[] queryTempDys(long recruTypeId, long sceneId) {
        QFilter filter = new QFilter("recrutyp.id", "=", recruTypeId).and(new QFilter("scene.id", "=", sceneId))
                .and(new QFilter("enable", "=", "1"));
        return loadDynamicObjectArray(new QFilter[]{filter});
    }

    /** The scene's default template, or null. */
    default DynamicObject queryDefalutTempDy(long recruTypeId, long sceneId) {
        for (DynamicObject template : queryTempDys(recruTypeId, sceneId)) {
            if (template.getBoolean("isdefaulttemplate")) {
                return template;
            }
        }
        return null;
    }

    default DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return DataStore.load(ENTITY, filters, "id").toArray(new DynamicObject[0]);
    }
}
