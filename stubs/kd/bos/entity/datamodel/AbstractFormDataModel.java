// Stand-in for the host platform: a form's model over one record; value changes tell the listeners
// (not between beginInit and endInit), as do entry rows added or deleted. A reference field set by
// id holds the referenced record read from the store; a multi-reference field holds rows of
// fbasedataid; a field of an entry is set on a row of that entry; a sub-entry is the one of its
// entry's current row.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.host.DataStore;
import kd.bos.host.FormMeta;
import kd.bos.orm.query.QFilter;

public abstract class AbstractFormDataModel implements IDataModel {
    private final FormMeta meta;
    private final Map<String, Object> defaults;
    private final List<IDataModelChangeListener> listeners = new ArrayList<>();
    private final Set<String> notDataChanged = new HashSet<>();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject dataEntity;
    private boolean dataChanged;
    private boolean initializing;

    protected AbstractFormDataModel(FormMeta meta) {
        this.meta = meta;
        this.defaults = new LinkedHashMap<>(meta.getDefaults());
        meta.getRefs().keySet().forEach(key -> this.defaults.putIfAbsent(key, null));
        this.dataEntity = new DynamicObject(new DynamicObjectType(meta.getEntity()));
    }

    /** New data: every field of the form at its default. */
    public void createNewData() {
        dataEntity = new DynamicObject(new DynamicObjectType(meta.getEntity()));
        defaults.forEach((key, value) -> dataEntity.set(key, resolve(key, value)));
        collections(dataEntity);
        meta.getEntryRows().forEach(this::batchCreateNewEntryRow);
        dataChanged = false;
    }

    /** A loaded record: each field it lacks takes its default, as a stored record has every field. */
    public void setDataEntity(DynamicObject dataEntity) {
        defaults.forEach((key, value) -> dataEntity.set(key,
                resolve(key, dataEntity.containsProperty(key) ? dataEntity.get(key) : value)));
        collections(dataEntity);
        this.dataEntity = dataEntity;
        this.dataChanged = false;
    }

    /** Every entry and multi-reference field holds its rows, empty at first. */
    private void collections(DynamicObject data) {
        meta.getEntries().keySet().stream().filter(key -> entryOf(key) == null).forEach(data::getDynamicObjectCollection);
        meta.getMulRefs().keySet().forEach(data::getDynamicObjectCollection);
    }

    /**
     * A reference field's id (or "@currentuser") as the stored record, an id of 0 or none clearing
     * it; a multi-reference field's ids, or its records, as its rows; a number for a decimal field
     * (one whose default is a decimal) as a decimal.
     */
    private Object resolve(String key, Object value) {
        if (defaults.get(key) instanceof BigDecimal && value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (meta.getMulRefs().containsKey(key) && value instanceof DynamicObjectCollection
                && !((DynamicObjectCollection) value).stream().allMatch(row -> row.containsProperty("fbasedataid"))) {
            value = ((DynamicObjectCollection) value).stream().map(DynamicObject::getPkValue).toArray();
        }
        if (meta.getMulRefs().containsKey(key) && !(value instanceof DynamicObjectCollection)) {
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(key));
            for (Object id : value == null ? new Object[0] : (Object[]) value) {
                DynamicObject row = rows.addNew();
                row.set("fbasedataid", record(meta.getMulRefs().get(key), id));
                row.set("fbasedataid_id", id);
            }
            return rows;
        }
        String refEntity = meta.getRefs().get(key);
        if (refEntity == null || value == null || value instanceof DynamicObject) {
            return value;
        }
        return record(refEntity, "@currentuser".equals(value) ? RequestContext.get().getCurrUserId() : value);
    }

    private static DynamicObject record(String entity, Object id) {
        List<DynamicObject> found = DataStore.load(entity, new QFilter("id", "=", id).toArray(), null);
        return found.isEmpty() ? null : found.get(0);
    }

    public Object getValue(String key) {
        return meta.getEntries().containsKey(key) ? getEntryEntity(key) : dataEntity.get(key);
    }

    public Object getValue(String key, int rowIndex) {
        return getEntryRowEntity(entryOf(key), rowIndex).get(key);
    }

    public void setValue(String key, Object value) {
        String entry = entryOf(key);
        if (entry != null) {
            setValue(key, value, 0);
            return;
        }
        change(dataEntity, key, value, 0);
    }

    /** Sets a field of an entry on the row of that index; a row the entry lacks takes nothing. */
    public void setValue(String key, Object value, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryOf(key));
        if (rowIndex < rows.size()) {
            change(rows.get(rowIndex), key, value, rowIndex);
        }
    }

    private void change(DynamicObject target, String key, Object value, int rowIndex) {
        value = resolve(key, value);
        Object old = target.get(key);
        if (Objects.equals(pk(old), pk(value))) {
            return;
        }
        target.set(key, value);
        dataChanged = dataChanged || !notDataChanged.contains(key);
        if (!initializing) {
            PropertyChangedArgs args = new PropertyChangedArgs(new DynamicProperty(key),
                    new ChangeData[]{new ChangeData(rowIndex, target, old, value)});
            new ArrayList<>(listeners).forEach(l -> l.propertyChanged(args));
        }
    }

    private static Object pk(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    /** The entry holding the field, or null for a header field. */
    private String entryOf(String key) {
        return meta.getEntries().entrySet().stream().filter(e -> e.getValue().contains(key))
                .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    public DynamicObjectCollection getEntryEntity(String entryKey) {
        String parent = entryOf(entryKey);
        if (parent == null) {
            return dataEntity.getDynamicObjectCollection(entryKey);
        }
        DynamicObjectCollection parentRows = getEntryEntity(parent);
        int row = getEntryCurrentRowIndex(parent);
        return row < parentRows.size() ? parentRows.get(row).getDynamicObjectCollection(entryKey)
                : new DynamicObjectCollection(new DynamicObjectType(entryKey));
    }

    /** The row at that index; none (null) where the entry has no such row. */
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    /** The row the user is on (the first at first). */
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            rows.addNew();
            indexes[i] = rows.size() - 1;
        }
        rowsChanged(entryKey, true);
        return indexes;
    }

    /** The listeners hear that rows were added to or deleted from the entry. */
    private void rowsChanged(String entryKey, boolean added) {
        DynamicProperty entry = new DynamicProperty(entryKey);
        new ArrayList<>(listeners).forEach(l -> {
            if (added) {
                l.afterAddRow(new AfterAddRowEventArgs(entry));
            } else {
                l.afterDeleteRow(new AfterDeleteRowEventArgs(entry));
            }
        });
    }

    /** New entry rows, one per row of the setter, with its values. */
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        for (Object[] values : setter.getRows()) {
            DynamicObject row = rows.addNew();
            for (int i = 0; i < values.length; i++) {
                row.set(setter.getFields().get(i), resolve(setter.getFields().get(i), values[i]));
            }
        }
        rowsChanged(entryKey, true);
    }

    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] sorted = rowIndexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            rows.remove(sorted[i]);
        }
        rowsChanged(entryKey, false);
    }

    public void deleteEntryRow(String entryKey, int rowIndex) {
        deleteEntryRows(entryKey, new int[]{rowIndex});
    }

    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    /** Value changes until endInit tell no listener. */
    public void beginInit() {
        initializing = true;
    }

    public void endInit() {
        initializing = false;
    }

    /** The model is this object itself, so its cache is always current. */
    public void updateCache() {
        // nothing is cached apart from the model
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
