// Stand-in for the host platform: the in-memory store of records by entity name, which every
// query and save helper reads and writes. A form over another entity reads and writes that one.
package kd.bos.host;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class DataStore {
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);

    private DataStore() {
    }

    /** Forgets every record and starts the ids afresh; runs and tests start from here. */
    public static synchronized void clear() {
        TABLES.clear();
        IDS.set(100000L);
    }

    /** The stored entity behind a name: a form over another entity names that entity in its metadata. */
    private static String table(String entity) {
        return FormMeta.of(entity).getEntity();
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** Saves a copy of the record under its entity; a record or entry row without id gets one. */
    public static synchronized DynamicObject save(DynamicObject record) {
        giveIds(record);
        String entity = table(record.getDataEntityType().getName());
        TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>()).put(record.getLong("id"), copy(record, 0));
        return record;
    }

    /** A record of the entity with these fields and values, saved. */
    public static DynamicObject record(String entity, Object... fieldsAndValues) {
        DynamicObject record = new DynamicObject(new DynamicObjectType(entity));
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            record.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return save(record);
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        List<DynamicObject> found = find(entity, filters);
        found.forEach(r -> TABLES.get(table(entity)).remove(r.getLong("id")));
        return found.size();
    }

    /** Copies of the stored records that meet every filter, their references read afresh. */
    public static synchronized List<DynamicObject> load(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject record : find(entity, filters)) {
            result.add(copy(record, 3));
        }
        sort(result, orderBy);
        return result;
    }

    /**
     * Rows holding the selected fields under the names asked for ({@code a.b as c} or {@code a.b c} gives c); a
     * field read through an entry gives one row per entry row.
     */
    public static synchronized DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters,
                                                             String orderBy) {
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(entity));
        for (DynamicObject record : load(entity, filters, orderBy)) {
            String entry = entryOf(record, selectFields);
            List<DynamicObject> sources = new ArrayList<>();
            if (entry == null) {
                sources.add(record);
            } else {
                for (DynamicObject entryRow : record.getDynamicObjectCollection(entry)) {
                    DynamicObject source = copy(record, 0);
                    source.set(entry, entryRow);
                    sources.add(source);
                }
            }
            for (DynamicObject source : sources) {
                DynamicObject row = new DynamicObject(new DynamicObjectType(entity));
                for (String field : selectFields.split(",")) {
                    String[] parts = field.trim().split("(?i)\\s+(as\\s+)?");
                    List<Object> values = valuesAt(source, parts[0]);
                    row.set(parts[parts.length - 1], values.isEmpty() ? null : values.get(0));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** The values a dotted path reaches from the record, one for each entry row it passes. */
    public static List<Object> valuesAt(DynamicObject record, String path) {
        List<Object> values = new ArrayList<>();
        collect(record, path.split("\\."), 0, values);
        return values;
    }

    private static void collect(Object node, String[] path, int index, List<Object> out) {
        if (index == path.length) {
            out.add(node);
            return;
        }
        if (node instanceof DynamicObject) {
            DynamicObject record = (DynamicObject) node;
            Object next = record.get(path[index]);
            if (next == null && path[index].endsWith("_id")) {
                next = record.get(path[index].substring(0, path[index].length() - 3));
                next = next instanceof DynamicObject ? ((DynamicObject) next).getPkValue() : next;
            }
            collect(next, path, index + 1, out);
        } else if (node instanceof Collection) {
            for (Object element : (Collection<?>) node) {
                collect(element, path, index, out);
            }
        } else if (node != null && index == path.length - 1 && "id".equals(path[index])) {
            out.add(node);
        }
    }

    private static String entryOf(DynamicObject record, String selectFields) {
        for (String field : selectFields.split(",")) {
            String head = field.trim().split("\\.")[0];
            if (field.contains(".") && record.get(head) instanceof DynamicObjectCollection) {
                return head;
            }
        }
        return null;
    }

    private static List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject record : TABLES.getOrDefault(table(entity), Collections.emptyMap()).values()) {
            if (filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(record))) {
                found.add(record);
            }
        }
        return found;
    }

    private static void giveIds(DynamicObject record) {
        if (record.getLong("id") == 0L) {
            record.set("id", newId());
        }
        for (Object value : record.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(DataStore::giveIds);
            }
        }
    }

    /** A copy of the record; references to stored records are read afresh down to the given depth. */
    private static DynamicObject copy(DynamicObject record, int depth) {
        DynamicObject copy = new DynamicObject(record.getDataEntityType());
        for (Map.Entry<String, Object> e : record.getValues().entrySet()) {
            Object value = e.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) value).getDynamicObjectType());
                ((DynamicObjectCollection) value).forEach(r -> rows.add(copy(r, depth)));
                value = rows;
            } else if (value instanceof DynamicObject) {
                value = reference((DynamicObject) value, depth);
            }
            copy.set(e.getKey(), value);
        }
        return copy;
    }

    private static DynamicObject reference(DynamicObject ref, int depth) {
        Map<Long, DynamicObject> table = TABLES.get(table(ref.getDataEntityType().getName()));
        DynamicObject stored = table == null ? null : table.get(ref.getLong("id"));
        return depth > 0 && stored != null ? copy(stored, depth - 1) : ref;
    }

    private static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBy.trim().split("\\s*,\\s*")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> next = Comparator.comparing(r -> {
                List<Object> v = valuesAt(r, words[0]);
                return v.isEmpty() || v.get(0) == null ? "" : v.get(0);
            }, DataStore::compare);
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                next = next.reversed();
            }
            order = order == null ? next : order.thenComparing(next);
        }
        rows.sort(order);
    }

    /** Compares as numbers where both sides are numbers, else as dates or as text. */
    public static int compare(Object left, Object right) {
        left = plain(left);
        right = plain(right);
        if (left == null || right == null) {
            return left == right ? 0 : -1;
        }
        BigDecimal l = number(left);
        BigDecimal r = number(right);
        if (l != null && r != null) {
            return l.compareTo(r);
        }
        if (left instanceof Date && right instanceof Date) {
            return ((Date) left).compareTo((Date) right);
        }
        return String.valueOf(left).compareTo(String.valueOf(right));
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : v;
    }

    private static BigDecimal number(Object v) {
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        return v instanceof String && ((String) v).matches("-?\\d+(\\.\\d+)?") ? new BigDecimal((String) v) : null;
    }
}
