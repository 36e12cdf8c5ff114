// Replacement for the base-data application: opens the personal centre on a tab.
package kd.tsc.tsrbd.business.infrastructure.utils;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public final class FormShowUtils {
    private FormShowUtils() {
    }

    public static void showPersonalCenter(String activeTab, String pageId, Map<String, Object> customParams, IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_personalcenter");
        parameter.setPageId(pageId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParams(customParams);
        parameter.setCustomParam("activetab", activeTab);
        view.showForm(parameter);
    }
}
