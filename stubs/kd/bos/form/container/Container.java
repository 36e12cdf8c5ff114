// Stand-in for the host platform: a panel holding other controls; controls added or deleted at run
// time are kept by key.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {
    /** Keys of the controls added at run time, in order. */
    public final List<String> addedKeys = new ArrayList<>();
    private final List<Control> items = new ArrayList<>();

    /** The controls the panel holds. */
    public List<Control> getItems() {
        return items;
    }

    public void addControls(List<Map<String, Object>> items) {
        items.forEach(item -> addedKeys.add((String) item.get("key")));
    }

    public void deleteControls(String... keys) {
        for (String key : keys) {
            addedKeys.remove(key);
        }
    }
}
