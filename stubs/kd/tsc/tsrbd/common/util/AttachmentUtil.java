// Replacement for the base-data application: attachments are records in the store
// (bos_attachment: formid, pkid, attachkey, name, url); syncing makes the target's attachments a
// copy of the source's.
package kd.tsc.tsrbd.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.common.vo.AttachmentParamBo;

public final class AttachmentUtil {
    private static final String ENTITY = "bos_attachment";

    private AttachmentUtil() {
    }

    /** Replaces the target's attachments with copies of the source's and returns them as maps. */
    public static List<Map<String, Object>> syncAttachmentToOtherEntity(AttachmentParamBo<?> param) {
        DataStore.delete(ENTITY, of(param.getTargetFormId(), param.getTargetPkId(), param.getTargetAttachKey()));
        List<Map<String, Object>> copied = new ArrayList<>();
        for (DynamicObject source : DataStore.load(ENTITY,
                of(param.getSourceFormId(), param.getSourcePkId(), param.getSourceAttachKey()), null)) {
            DynamicObject target = new DynamicObject(new DynamicObjectType(ENTITY));
            target.set("formid", param.getTargetFormId());
            target.set("pkid", String.valueOf(param.getTargetPkId()));
            target.set("attachkey", param.getTargetAttachKey());
            target.set("name", source.get("name"));
            target.set("url", source.get("url"));
            DataStore.save(target);
            Map<String, Object> attachment = new HashMap<>(target.getValues());
            copied.add(attachment);
        }
        return copied;
    }

    private static QFilter[] of(String formId, Object pkId, String attachKey) {
        return new QFilter[]{new QFilter("formid", "=", formId), new QFilter("pkid", "=", String.valueOf(pkId)),
            new QFilter("attachkey", "=", attachKey)};
    }
}
