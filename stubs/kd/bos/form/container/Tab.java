// Stand-in for the host platform: a tab container; it keeps the tab made active.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {
    private String activeTab;
    private final List<TabSelectListener> tabSelectListeners = new ArrayList<>();

    public void activeTab(String tabKey) {
        activeTab = tabKey;
    }

    private final java.util.Map<String, String> tabNames = new java.util.HashMap<>();

    /** Names the tab page that shows the page of that id. */
    public void updateTabName(String pageId, String name) {
        tabNames.put(pageId, name);
    }

    public String getTabName(String pageId) {
        return tabNames.get(pageId);
    }

    public String getActiveTab() {
        return activeTab;
    }

    public void addTabSelectListener(TabSelectListener listener) {
        tabSelectListeners.add(listener);
    }

    public List<TabSelectListener> getTabSelectListeners() {
        return tabSelectListeners;
    }
}
