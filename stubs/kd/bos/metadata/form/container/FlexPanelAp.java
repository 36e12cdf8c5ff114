// Stand-in for the host platform: the design-time description of a flex panel.
package kd.bos.metadata.form.container;

import java.util.LinkedHashMap;
import java.util.Map;

public class FlexPanelAp {
    protected final Map<String, Object> style = new LinkedHashMap<>();
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The control metadata the client draws: the key and the layout settings. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>(style);
        control.put("key", key);
        control.put("type", "flexpanel");
        return control;
    }
}
