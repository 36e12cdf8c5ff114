// Stand-in for the host platform: which plug-in hears that a shown form closed, and under which id.
package kd.bos.form;

import java.io.Serializable;

import kd.bos.form.plugin.IFormPlugin;

public class CloseCallBack implements Serializable {
    private final transient IFormPlugin plugin;
    private final String actionId;
    private final String className;

    public CloseCallBack(IFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
        this.className = null;
    }

    /** The parent's plug-in of that class hears it. */
    public CloseCallBack(String className, String actionId) {
        this.plugin = null;
        this.actionId = actionId;
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public IFormPlugin getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
