// Stand-in for the host platform: a form's metadata, read from forms/<form id>.json on the class
// path. It holds: "entity" (the stored entity, where the form is one of several over it), the
// "plugins" bound to the form, its "fields" with their defaults, the entity each reference field
// ("refs") or multi-reference field ("mulrefs") refers to, the fields of each entry ("entries"; an
// entry named among another's fields is its sub-entry), the rows an entry starts with ("rows"), a
// list's "columns" ("key" or "key:ColumnClass"), its filter panel ("filters": "common" and
// "scheme" columns with their choices), the items of a list's operation columns ("operationcolumns"),
// whether the form is a bill ("bill": it is opened with a bill parameter), the names of operations
// ("operations") and their types where not their keys ("optypes"), the fields each operation sets
// on its records and their values ("setvalues"), the plug-ins of its entity's operations
// ("opplugins"), and the class of each control that is not a plain one ("controls"). A
// list's file is named after its form id, or after its bill's form id + "_list" where the list has
// no form of its own.
package kd.bos.host;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.io.Resources;

import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.IFormPlugin;

public class FormMeta {
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.field.",
        "kd.bos.form.container.", "kd.bos.ext.form.control.", "kd.bos.list.", "kd.hr.hbp.common.control.", "kd.bos.form.cardentry."};
    private static final Map<String, FormMeta> CACHE = new ConcurrentHashMap<>();

    private final String entity;
    private final JSONObject json;
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final Map<String, String> refs = new LinkedHashMap<>();
    private final Map<String, String> mulRefs = new LinkedHashMap<>();
    private final Map<String, List<String>> entries = new LinkedHashMap<>();
    private final Map<String, String> controls = new LinkedHashMap<>();

    private FormMeta(String formId, JSONObject json) {
        this.json = json;
        this.entity = json.getString("entity") == null ? formId : json.getString("entity");
        if (json.getJSONObject("fields") != null) {
            defaults.putAll(json.getJSONObject("fields"));
        }
        strings("refs", refs);
        strings("mulrefs", mulRefs);
        strings("controls", controls);
        if (json.getJSONObject("entries") != null) {
            json.getJSONObject("entries").forEach((k, v) -> entries.put(k, ((com.alibaba.fastjson.JSONArray) v)
                    .toJavaList(String.class)));
        }
    }

    private void strings(String key, Map<String, String> into) {
        if (json.getJSONObject(key) != null) {
            json.getJSONObject(key).forEach((k, v) -> into.put(k, String.valueOf(v)));
        }
    }

    /** The metadata of the form; a form with no file has no plug-ins, fields or typed controls. */
    public static FormMeta of(String formId) {
        return CACHE.computeIfAbsent(formId, id -> {
            URL url = FormMeta.class.getResource("/forms/" + id + ".json");
            try {
                return new FormMeta(id, url == null ? new JSONObject()
                        : JSON.parseObject(Resources.toString(url, StandardCharsets.UTF_8), Feature.OrderedField));
            } catch (IOException e) {
                throw new IllegalStateException("cannot read the metadata of " + id, e);
            }
        });
    }

    public String getEntity() {
        return entity;
    }

    public Map<String, Object> getDefaults() {
        return defaults;
    }

    public boolean isBill() {
        return json.getBooleanValue("bill");
    }

    /** The names of the form's operations, by key. */
    public Map<String, String> getOperationNames() {
        Map<String, String> names = new LinkedHashMap<>();
        strings("operations", names);
        return names;
    }

    /** The type of an operation ("optypes", as a confirm button that saves), else its key. */
    public String getOperationType(String operateKey) {
        JSONObject types = json.getJSONObject("optypes");
        return types == null || types.getString(operateKey) == null ? operateKey : types.getString(operateKey);
    }

    /** The fields the operation sets on its records and their values ("setvalues"); none if it sets none. */
    public Map<String, Object> getSetValues(String operateKey) {
        JSONObject sets = json.getJSONObject("setvalues");
        return sets == null || sets.getJSONObject(operateKey) == null ? new LinkedHashMap<>() : sets.getJSONObject(operateKey);
    }

    /** The operation keys of a list's operation column, in order. */
    public List<String> getOperationColumn(String columnKey) {
        JSONObject columns = json.getJSONObject("operationcolumns");
        return columns == null || columns.getJSONArray(columnKey) == null ? new ArrayList<>()
                : columns.getJSONArray(columnKey).toJavaList(String.class);
    }

    /** The reference fields and the entity each refers to. */
    public Map<String, String> getRefs() {
        return refs;
    }

    /** The multi-reference fields and the entity each refers to. */
    public Map<String, String> getMulRefs() {
        return mulRefs;
    }

    /** The entries and their fields. */
    public Map<String, List<String>> getEntries() {
        return entries;
    }

    /** The number of rows each entry starts with in new data. */
    public Map<String, Integer> getEntryRows() {
        Map<String, Integer> rows = new LinkedHashMap<>();
        if (json.getJSONObject("rows") != null) {
            json.getJSONObject("rows").forEach((k, v) -> rows.put(k, ((Number) v).intValue()));
        }
        return rows;
    }

    /** Every property of the entity: fields, references, multi-references and entries. */
    public List<String> getPropertyNames() {
        List<String> names = new ArrayList<>(defaults.keySet());
        refs.keySet().stream().filter(k -> !names.contains(k)).forEach(names::add);
        names.addAll(mulRefs.keySet());
        names.addAll(entries.keySet());
        return names;
    }

    /** The columns a list shows, in order, each of its column class. */
    public List<AbstractColumnDesc> getColumns() {
        List<AbstractColumnDesc> columns = new ArrayList<>();
        if (json.getJSONArray("columns") != null) {
            for (String column : json.getJSONArray("columns").toJavaList(String.class)) {
                String[] parts = column.split(":");
                String type = (parts.length > 1 && "ListOperationColumnDesc".equals(parts[1]) ? "kd.bos.list.column."
                        : "kd.bos.entity.list.column.") + (parts.length > 1 ? parts[1] : "ColumnDesc");
                try {
                    columns.add((AbstractColumnDesc) Class.forName(type).getConstructor(String.class).newInstance(parts[0]));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create column " + column, e);
                }
            }
        }
        return columns;
    }

    /** The columns of the list's filter panel ("common" or "scheme"), with their choices. */
    public List<FilterColumn> getFilterColumns(String panel) {
        List<FilterColumn> columns = new ArrayList<>();
        JSONObject filters = json.getJSONObject("filters");
        if (filters != null && filters.getJSONObject(panel) != null) {
            filters.getJSONObject(panel).forEach((field, values) -> {
                List<ComboItem> items = new ArrayList<>();
                for (String value : ((com.alibaba.fastjson.JSONArray) values).toJavaList(String.class)) {
                    ComboItem item = new ComboItem();
                    item.setValue(value);
                    items.add(item);
                }
                columns.add("common".equals(panel) ? new CommonFilterColumn(field, items) : new SchemeFilterColumn(field, items));
            });
        }
        return columns;
    }

    public List<IFormPlugin> createPlugins() {
        List<IFormPlugin> created = new ArrayList<>();
        if (json.getJSONArray("plugins") != null) {
            for (String name : json.getJSONArray("plugins").toJavaList(String.class)) {
                created.add((IFormPlugin) instantiate(name));
            }
        }
        return created;
    }

    /** The plug-ins of the entity's operations ("opplugins"). */
    public List<kd.bos.entity.plugin.AbstractOperationServicePlugIn> createOpPlugins() {
        List<kd.bos.entity.plugin.AbstractOperationServicePlugIn> created = new ArrayList<>();
        if (json.getJSONArray("opplugins") != null) {
            for (String name : json.getJSONArray("opplugins").toJavaList(String.class)) {
                created.add((kd.bos.entity.plugin.AbstractOperationServicePlugIn) instantiate(name));
            }
        }
        return created;
    }

    /** The keys of the controls of a class of their own ("controls"). */
    public Set<String> getControlKeys() {
        return controls.keySet();
    }

    public boolean hasControl(String key) {
        return controls.containsKey(key) || defaults.containsKey(key) || refs.containsKey(key) || mulRefs.containsKey(key);
    }

    public Control createControl(String key) {
        String type = controls.get(key);
        if (type == null && (refs.containsKey(key) || mulRefs.containsKey(key))) {
            return mulRefs.containsKey(key) ? new kd.bos.form.field.MulBasedataEdit() : new BasedataEdit();
        }
        if (type == null) {
            return defaults.containsKey(key) ? new FieldEdit() : new Control();
        }
        for (String pkg : CONTROL_PACKAGES) {
            try {
                return (Control) instantiate(Class.forName(pkg + type).getName());
            } catch (ClassNotFoundException e) {
                // not in this package; try the next
            }
        }
        throw new IllegalStateException("unknown control class " + type + " of " + key);
    }

    private static Object instantiate(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
