// Stand-in for the host platform: the values of message template variables for a record, read from
// the store (tsrbd_msgvariable: name, field path).
package kd.sdk.hr.hbp.business.helper.esign;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public final class HREsignHelper {
    private HREsignHelper() {
    }

    /**
     * Each variable's value by its id: the custom value under the variable's name, else the value
     * at its field path of the record (a referenced record by its name); variables with neither are
     * left out.
     */
    public static Map<Long, String> getKeyWordRepMapWithCustomByDyn(long sceneId, DynamicObject data, List<Long> variableIds,
                                                                    Map<String, String> customValues) {
        Map<Long, String> values = new HashMap<>(variableIds.size());
        for (DynamicObject variable : DataStore.load("tsrbd_msgvariable", new QFilter("id", "in", variableIds).toArray(), null)) {
            String name = variable.getString("name");
            String field = variable.getString("field");
            Object value = customValues != null && customValues.containsKey(name) ? customValues.get(name)
                    : field == null ? null : data.get(field);
            if (value != null) {
                values.put(variable.getLong("id"), value instanceof DynamicObject ? ((DynamicObject) value).getString("name")
                        : value.toString());
            }
        }
        return values;
    }

    /** The same for the application file of that id. */
    public static Map<Long, String> getKeyWordRepMapWithCustom(long sceneId, Long appFileId, List<Long> variableIds,
                                                               Map<String, String> customValues) {
        List<DynamicObject> files = DataStore.load("tsirm_appfile", new QFilter("id", "=", appFileId).toArray(), null);
        return files.isEmpty() ? new HashMap<>(0) : getKeyWordRepMapWithCustomByDyn(sceneId, files.get(0), variableIds, customValues);
    }
}
