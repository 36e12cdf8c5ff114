// Stand-in for the host platform: a form's metadata, read from forms/<form id>.json on the class
// path: its entity, the plug-ins bound to it, its fields with their defaults, the entity each
// reference field refers to, a list's columns, and the class of each control that is not a plain one.
// A list's file is named after its form id, or after its bill's form id + "_list" where the list
// has no form of its own.
package kd.bos.host;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.io.Resources;

import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.IFormPlugin;

public class FormMeta {
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.field.",
        "kd.bos.form.container.", "kd.bos.ext.form.control.", "kd.bos.list.", "kd.hr.hbp.common.control."};

    private final String entity;
    private final List<String> plugins = new ArrayList<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final Map<String, String> controls = new LinkedHashMap<>();
    private final List<String> columns = new ArrayList<>();
    private final Map<String, String> refs = new LinkedHashMap<>();

    private FormMeta(String formId, JSONObject json) {
        this.entity = json.getString("entity") == null ? formId : json.getString("entity");
        if (json.getJSONArray("plugins") != null) {
            plugins.addAll(json.getJSONArray("plugins").toJavaList(String.class));
        }
        if (json.getJSONObject("fields") != null) {
            defaults.putAll(json.getJSONObject("fields"));
        }
        if (json.getJSONArray("columns") != null) {
            columns.addAll(json.getJSONArray("columns").toJavaList(String.class));
        }
        if (json.getJSONObject("refs") != null) {
            json.getJSONObject("refs").forEach((k, v) -> refs.put(k, String.valueOf(v)));
        }
        if (json.getJSONObject("controls") != null) {
            json.getJSONObject("controls").forEach((k, v) -> controls.put(k, String.valueOf(v)));
        }
    }

    /** The metadata of the form; a form with no file has no plug-ins, fields or typed controls. */
    public static FormMeta of(String formId) {
        URL url = FormMeta.class.getResource("/forms/" + formId + ".json");
        try {
            return new FormMeta(formId, url == null ? new JSONObject()
                    : JSON.parseObject(Resources.toString(url, StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the metadata of " + formId, e);
        }
    }

    public String getEntity() {
        return entity;
    }

    public Map<String, Object> getDefaults() {
        return defaults;
    }

    /** The reference fields and the entity each refers to. */
    public Map<String, String> getRefs() {
        return refs;
    }

    /** The fields a list shows, in column order. */
    public List<String> getColumns() {
        return columns;
    }

    public List<IFormPlugin> createPlugins() {
        List<IFormPlugin> created = new ArrayList<>();
        for (String name : plugins) {
            created.add((IFormPlugin) instantiate(name));
        }
        return created;
    }

    public boolean hasControl(String key) {
        return controls.containsKey(key) || defaults.containsKey(key);
    }

    public Control createControl(String key) {
        String type = controls.get(key);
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
