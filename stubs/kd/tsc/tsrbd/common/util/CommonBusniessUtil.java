// Replacement for the base-data application: opens a form from a plug-in with a status and a style.
package kd.tsc.tsrbd.common.util;

import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

public final class CommonBusniessUtil {
    private CommonBusniessUtil() {
    }

    public static void commShowForm(String formId, AbstractFormPlugin plugin, OperationStatus status, ShowType showType,
                                    BaseShowParameter parameter) {
        commShowForm(formId, null, plugin, status, showType, parameter);
    }

    /** Shows the form from the plug-in's view; the plug-in hears its closing under the form id. */
    public static void commShowForm(String formId, Map<String, Object> customParams, AbstractFormPlugin plugin,
                                    OperationStatus status, ShowType showType, FormShowParameter parameter) {
        parameter.setFormId(formId);
        parameter.setStatus(status);
        parameter.getOpenStyle().setShowType(showType);
        if (customParams != null) {
            parameter.setCustomParams(customParams);
        }
        parameter.setCloseCallBack(new CloseCallBack(plugin, formId));
        plugin.getView().showForm(parameter);
    }
}
