// Stand-in for the host platform: a property of a record, known by its name.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    int getOrdinal();
}
