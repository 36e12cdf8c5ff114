// Stand-in for the host platform: a list column while the columns are created.
package kd.bos.list;

public interface IListColumn {
    String getListFieldKey();

    void setFixed(boolean fixed);
}
