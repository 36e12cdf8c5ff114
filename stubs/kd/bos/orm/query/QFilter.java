// Stand-in for the host platform: a query condition, evaluated against the in-memory store.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

public class QFilter implements Serializable {
    private static final Pattern EXPR = Pattern.compile(
            "\\s*([\\w.]+)\\s*(is not null|is null|not in|in|like|!=|<>|>=|<=|=|>|<)\\s*(.*?)\\s*",
            Pattern.CASE_INSENSITIVE);

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    /** A condition written as text, such as {@code 1=1} or {@code name = ?} with its parameters. */
    public static QFilter of(String expression, Object... params) {
        Matcher m = EXPR.matcher(expression);
        if (!m.matches()) {
            throw new IllegalArgumentException("unsupported filter: " + expression);
        }
        String right = m.group(3);
        Object value = "?".equals(right) ? params[0] : right.replaceAll("^'|'$", "");
        return new QFilter(m.group(1), m.group(2), value);
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** Whether the record meets this condition and the ones joined to it, read left to right. */
    public boolean test(DynamicObject record) {
        boolean result = testOwn(record);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(record);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testOwn(DynamicObject record) {
        List<Object> lefts = property.matches("\\d+") ? new ArrayList<>(Collections.singletonList(property))
                : DataStore.valuesAt(record, property);
        lefts.removeIf(v -> v == null || "".equals(v));
        switch (cp) {
            case "is null":
                return lefts.isEmpty();
            case "is not null":
                return !lefts.isEmpty();
            case "not in":
                return lefts.stream().noneMatch(l -> rights().stream().anyMatch(r -> DataStore.compare(l, r) == 0));
            case "!=":
            case "<>":
                return lefts.stream().anyMatch(l -> DataStore.compare(l, value) != 0);
            default:
                return lefts.stream().anyMatch(this::matches);
        }
    }

    private boolean matches(Object left) {
        switch (cp) {
            case "=":
                return DataStore.compare(left, value) == 0;
            case "in":
                return rights().stream().anyMatch(r -> DataStore.compare(left, r) == 0);
            case "like":
                String regex = Pattern.quote(String.valueOf(value)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                return String.valueOf(left).matches(regex);
            case ">":
                return DataStore.compare(left, value) > 0;
            case ">=":
                return DataStore.compare(left, value) >= 0;
            case "<":
                return DataStore.compare(left, value) < 0;
            case "<=":
                return DataStore.compare(left, value) <= 0;
            default:
                throw new IllegalArgumentException("unsupported compare: " + cp);
        }
    }

    private List<Object> rights() {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            List<Object> list = new ArrayList<>();
            for (long l : (long[]) value) {
                list.add(l);
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    /** The condition as text, to hand to another page. */
    public String toSerializedString() {
        // Returns the same text as toString, where joined conditions appear only as a count, "2
        // more". The platform's serialized form, by contrast, holds the whole condition, and
        // QFilter.fromSerializedString can rebuild the condition from it.
        return toString();
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nests.isEmpty() ? "" : " " + nests.size() + " more");
    }
}
