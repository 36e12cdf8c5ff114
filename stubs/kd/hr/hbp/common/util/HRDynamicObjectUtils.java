// Stand-in for the host platform: copies the values one record holds onto another.
package kd.hr.hbp.common.util;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class HRDynamicObjectUtils {
    private HRDynamicObjectUtils() {
    }

    /** Every value the source holds, but its id, goes onto the target where the target holds none of its own. */
    public static void copy(DynamicObject source, DynamicObject target) {
        source.getValues().forEach((name, value) -> {
            if ("id".equals(name) || isEmpty(value) || !isEmpty(target.get(name))) {
                return;
            }
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) value).getDynamicObjectType());
                rows.addAll((DynamicObjectCollection) value);
                value = rows;
            }
            target.set(name, value);
        });
    }

    private static boolean isEmpty(Object value) {
        return value == null || "".equals(value) || value instanceof Collection && ((Collection<?>) value).isEmpty();
    }
}
