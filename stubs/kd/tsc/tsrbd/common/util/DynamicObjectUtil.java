// Replacement for the base-data application: copies a record's values to another record or to a
// form's model.
package kd.tsc.tsrbd.common.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;

public final class DynamicObjectUtil {
    private DynamicObjectUtil() {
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
