// Stand-in for the host platform: a column of the common filter, single or multiple choice.
package kd.bos.filter;

import java.util.List;

import kd.bos.form.field.ComboItem;

public class CommonFilterColumn extends FilterColumn {
    private boolean multi = true;

    public CommonFilterColumn(String fieldName, List<ComboItem> comboItems) {
        super(fieldName, comboItems);
    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }
}
