// Replacement for the base-data application: opens the personal centre on a tab, and embeds forms
// in panels.
package kd.tsc.tsrbd.business.infrastructure.utils;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;

public final class FormShowUtils {
    private FormShowUtils() {
    }

    /** A form to embed in the panel of that key inside the container. */
    public static FormShowParameter setFlexFormShow(Container container, String panelKey, String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(panelKey);
        return parameter;
    }

    public static void showPersonalCenter(String activeTab, String pageId, Map<String, Object> customParams, IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_personalcenter");
        parameter.setPageId(pageId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        if (customParams != null) {
            parameter.setCustomParams(customParams);
        }
        parameter.setCustomParam("activetab", activeTab);
        view.showForm(parameter);
    }
}
