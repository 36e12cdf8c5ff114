// Stand-in for the host platform: a field of an entity's metadata.
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;

public class Field<T> extends EntityItem<T> {
    public Field(String key) {
        super(key);
    }
}
