// Stand-in for the host platform: the type of a record, known by its entity name.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.host.FormMeta;

public class DynamicObjectType implements Serializable {
    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The properties the entity's form metadata declares. */
    public DataEntityPropertyCollection getProperties() {
        return new DataEntityPropertyCollection(FormMeta.of(name).getPropertyNames());
    }
}
