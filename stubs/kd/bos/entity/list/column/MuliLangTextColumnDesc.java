// Stand-in for the host platform: a list column of a multi-language text field.
package kd.bos.entity.list.column;

public class MuliLangTextColumnDesc extends ColumnDesc {
    public MuliLangTextColumnDesc(String key) {
        super(key);
    }
}
