// Replacement for the base-data application: copies a record's values to another record or to a
// form's model.
package kd.tsc.tsrbd.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.FormMeta;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.commonfield.Field;

public final class DynamicObjectUtil {
    /** The system properties a copy leaves behind. */
    public static final List<String> defaultIgnoreProperties = Collections.unmodifiableList(Arrays.asList("id",
            "billno", "billstatus", "creator", "createtime", "modifier", "modifytime", "auditor", "auditdate"));

    private DynamicObjectUtil() {
    }

    /** The fields of the entity's entries, as its form metadata declares them. */
    public static List<EntityItem<?>> getEntryItems(String entity) {
        List<EntityItem<?>> items = new ArrayList<>();
        FormMeta.of(entity).getEntries().values().forEach(fields -> fields.forEach(f -> items.add(new Field<>(f))));
        return items;
    }

    /** Copies every value not named in the ignore lists; with copyEntry false entries stay behind. */
    public static void copyValue(DynamicObject source, DynamicObject target, Boolean copyEntry,
                                 Collection<String>[] ignores) {
        for (Map.Entry<String, Object> e : source.getValues().entrySet()) {
            if (Arrays.stream(ignores).noneMatch(ignore -> ignore.contains(e.getKey()))
                    && (copyEntry || !(e.getValue() instanceof Collection))) {
                target.set(e.getKey(), e.getValue());
            }
        }
    }

    /** Sets each value not ignored on the plug-in's model, so the form's change events run. */
    public static void copyValueToPage(DynamicObject source, AbstractFormPlugin plugin, Collection<String> ignores) {
        for (Map.Entry<String, Object> e : source.getValues().entrySet()) {
            if (!ignores.contains(e.getKey()) && !(e.getValue() instanceof Collection)) {
                plugin.getModel().setValue(e.getKey(), e.getValue());
            }
        }
    }
}
