// Stand-in for the host platform: the look-up of a filter panel column about to open.
package kd.bos.form.field.events;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

public class BeforeFilterF7SelectEvent extends EventObject {
    private final String fieldName;
    private final Map<String, Object> customParams = new HashMap<>();

    public BeforeFilterF7SelectEvent(Object source, String fieldName) {
        super(source);
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}
