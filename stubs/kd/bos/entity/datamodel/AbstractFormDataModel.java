// Stand-in for the host platform: a form's model over one record; value changes tell the listeners.
// A reference field set by id holds the referenced record read from the store.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public abstract class AbstractFormDataModel implements IDataModel {
    private final String entityName;
    private final Map<String, Object> defaults;
    private final Map<String, String> refs;
    private final List<IDataModelChangeListener> listeners = new ArrayList<>();
    private final Set<String> notDataChanged = new HashSet<>();
    private DynamicObject dataEntity;
    private boolean dataChanged;

    protected AbstractFormDataModel(String entityName, Map<String, Object> defaults, Map<String, String> refs) {
        this.entityName = entityName;
        this.defaults = new LinkedHashMap<>(defaults);
        this.refs = refs;
        refs.keySet().forEach(key -> this.defaults.putIfAbsent(key, null));
        this.dataEntity = new DynamicObject(new DynamicObjectType(entityName));
    }

    /** New data: every field of the form at its default. */
    public void createNewData() {
        dataEntity = new DynamicObject(new DynamicObjectType(entityName));
        defaults.forEach((key, value) -> dataEntity.set(key, resolve(key, value)));
        dataChanged = false;
    }

    /**
     * A reference field's id (or "@currentuser") as the stored record, an id of 0 or none clearing
     * it; a number for a decimal field (one whose default is a decimal) as a decimal.
     */
    private Object resolve(String key, Object value) {
        if (defaults.get(key) instanceof BigDecimal && value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        String refEntity = refs.get(key);
        if (refEntity == null || value == null || value instanceof DynamicObject) {
            return value;
        }
        Object id = "@currentuser".equals(value) ? RequestContext.get().getCurrUserId() : value;
        List<DynamicObject> found = DataStore.load(refEntity, new QFilter("id", "=", id).toArray(), null);
        return found.isEmpty() ? null : found.get(0);
    }

    /** A loaded record: each field it lacks takes its default, as a stored record has every field. */
    public void setDataEntity(DynamicObject dataEntity) {
        defaults.forEach((key, value) -> dataEntity.set(key,
                resolve(key, dataEntity.containsProperty(key) ? dataEntity.get(key) : value)));
        this.dataEntity = dataEntity;
        this.dataChanged = false;
    }

    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    public void setValue(String key, Object value) {
        value = resolve(key, value);
        Object old = dataEntity.get(key);
        if (Objects.equals(old, value)) {
            return;
        }
        dataEntity.set(key, value);
        dataChanged = dataChanged || !notDataChanged.contains(key);
        PropertyChangedArgs args = new PropertyChangedArgs(new DynamicProperty(key),
                new ChangeData[]{new ChangeData(0, dataEntity, old, value)});
        new ArrayList<>(listeners).forEach(l -> l.propertyChanged(args));
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    /** Changes to these properties no longer count as user edits. */
    public void setNotDataChangedProperties(String... keys) {
        notDataChanged.addAll(Arrays.asList(keys));
    }

    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }

    public boolean getDataChanged() {
        return dataChanged;
    }

    public void addDataModelChangeListener(IDataModelChangeListener listener) {
        listeners.add(listener);
    }
}
