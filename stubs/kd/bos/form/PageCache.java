// Stand-in for the host platform: one page's cache, held in memory.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class PageCache implements IPageCache {
    private final Map<String, String> values = new HashMap<>();

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void put(Map<String, String> all) {
        values.putAll(all);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public String getBigObject(String key) {
        return values.get(key);
    }

    public void putBigObject(String key, String value) {
        values.put(key, value);
    }

    public void removeBigObject(String key) {
        values.remove(key);
    }

    /** Held in memory, the cache is always saved. */
    public void saveChanges() {
    }

    public Map<String, String> getAll() {
        return values;
    }
}
