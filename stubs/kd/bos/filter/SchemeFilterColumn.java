// Stand-in for the host platform: a column of the scheme filter.
package kd.bos.filter;

import java.util.List;

import kd.bos.form.field.ComboItem;

public class SchemeFilterColumn extends FilterColumn {
    public SchemeFilterColumn(String fieldName, List<ComboItem> comboItems) {
        super(fieldName, comboItems);
    }
}
