// Stand-in for the host platform: values for several new entry rows, field by field.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableValueSetter {
    private final List<String> fields = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
        this.fields.addAll(Arrays.asList(fields));
    }

    public void addField(String field, Object... values) {
        fields.add(field);
    }

    public void addRow(Object... values) {
        rows.add(values);
    }

    /** The field's value on the new row of that index. */
    public void set(String field, Object value, int rowIndex) {
        if (!fields.contains(field)) {
            fields.add(field);
        }
        while (rows.size() <= rowIndex) {
            rows.add(new Object[0]);
        }
        Object[] row = Arrays.copyOf(rows.get(rowIndex), Math.max(rows.get(rowIndex).length, fields.size()));
        row[fields.indexOf(field)] = value;
        rows.set(rowIndex, row);
    }

    public List<String> getFields() {
        return fields;
    }

    public List<Object[]> getRows() {
        return rows;
    }
}
