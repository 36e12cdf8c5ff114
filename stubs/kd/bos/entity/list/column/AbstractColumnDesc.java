// Stand-in for the host platform: a column of a list, showing one field.
package kd.bos.entity.list.column;

import kd.bos.list.IListColumn;

public abstract class AbstractColumnDesc implements IListColumn {
    private final String key;
    private boolean fixed;

    protected AbstractColumnDesc(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getFieldKey() {
        return key;
    }

    public String getListFieldKey() {
        return key;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public boolean isFixed() {
        return fixed;
    }
}
