// Stand-in for the host platform: a column of a list's filter panel, with its default values.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.form.field.ComboItem;

/**
 * Each default setter stores a new copy, unaffected by later changes to the caller's array or
 * list.
 */
public class FilterColumn {
    private final String fieldName;
    private final List<ComboItem> comboItems;
    private List<Object> defaultValues = new ArrayList<>();

    public FilterColumn(String fieldName, List<ComboItem> comboItems) {
        this.fieldName = fieldName;
        this.comboItems = comboItems;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setDefaultValue(String value) {
        defaultValues = new ArrayList<>(Arrays.asList(value));
    }

    public void setDefaultValues(Object[] values) {
        defaultValues = new ArrayList<>(Arrays.asList(values));
    }

    public void setDefaultValues(List<Object> values) {
        defaultValues = new ArrayList<>(values);
    }

    public List<Object> getDefaultValues() {
        return defaultValues;
    }
}
