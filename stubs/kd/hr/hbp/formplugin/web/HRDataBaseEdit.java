// Stand-in for the host platform: the base of the HR edit plug-ins, with its model shortcuts.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDataBaseEdit extends AbstractFormPlugin {
    protected Object getModelVal(String key) {
        return getModel().getValue(key);
    }

    protected String getModelValStr(String key) {
        Object value = getModel().getValue(key);
        return value == null ? "" : String.valueOf(value);
    }

    protected void setModelVal(String key, Object value) {
        getModel().setValue(key, value);
    }
}
