// Stand-in for the host platform: a list column showing a date and time.
package kd.bos.entity.list.column;

public class DateTimeColumnDesc extends ColumnDesc {
    public DateTimeColumnDesc(String key) {
        super(key);
    }
}
