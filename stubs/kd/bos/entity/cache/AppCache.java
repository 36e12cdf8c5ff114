// Stand-in for the host platform: the application caches, by name, held in memory.
package kd.bos.entity.cache;

import java.util.HashMap;
import java.util.Map;

public final class AppCache {
    private static final Map<String, IAppCache> CACHES = new HashMap<>();

    private AppCache() {
    }

    public static synchronized IAppCache get(String name) {
        return CACHES.computeIfAbsent(name, n -> new IAppCache() {
            private final Map<String, Object> values = new HashMap<>();

            public <T> T get(String key, Class<T> type) {
                return type.cast(values.get(key));
            }

            public void put(String key, Object value) {
                values.put(key, value);
            }
        });
    }
}
