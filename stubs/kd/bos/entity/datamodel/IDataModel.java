// Stand-in for the host platform: a form's data: its record, values by field and entry rows.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {
    Object getValue(String key);

    void setValue(String key, Object value);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    DynamicObjectCollection getEntryEntity(String entryKey);

    void setDataChanged(boolean changed);

    boolean getDataChanged();

    void createNewData();

    void addDataModelChangeListener(IDataModelChangeListener listener);
}
