// Stand-in for the host platform: id generation over the in-memory store.
package kd.bos.orm;

import kd.bos.host.DataStore;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return DataStore.newId();
    }
}
