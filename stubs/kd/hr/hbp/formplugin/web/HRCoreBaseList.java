// Stand-in for the host platform: the base of the HR core lists. After the list's data is bound,
// reload() lets the plug-in follow up on the loaded rows.
package kd.hr.hbp.formplugin.web;

import java.util.EventObject;

public class HRCoreBaseList extends HRDataBaseList {
    @Override
    public void afterBindData(EventObject e) {
        reload();
    }

    /** Hook run after the list's data was (re)loaded; nothing follows by default. */
    protected void reload() {
        // the default list needs no follow-up
    }
}
