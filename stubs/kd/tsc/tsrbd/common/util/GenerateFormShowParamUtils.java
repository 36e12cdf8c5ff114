// Replacement for the base-data application: builds the show parameters of common forms.
package kd.tsc.tsrbd.common.util;

import java.util.List;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

public final class GenerateFormShowParamUtils {
    private GenerateFormShowParamUtils() {
    }

    /** The platform's operation result dialog with a title and one line per message. */
    public static FormShowParameter generateBosOperationResultFormShowParam(String title, List<String> messages,
                                                                            boolean showTitle) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_operationresult");
        parameter.setShowTitle(showTitle);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("title", title);
        parameter.setCustomParam("messages", messages);
        return parameter;
    }

    public static FormShowParameter generateFormShowParameter(String formId, boolean showTitle,
                                                              Map<String, Object> customParams, ShowType showType,
                                                              CloseCallBack closeCallBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setShowTitle(showTitle);
        parameter.getCustomParams().putAll(customParams);
        parameter.getOpenStyle().setShowType(showType);
        parameter.setCloseCallBack(closeCallBack);
        return parameter;
    }

    public static ListShowParameter listShowParameterF7(String billFormId, String formId, String caption,
                                                        boolean lookUp, boolean showTitle, boolean multiSelect) {
        return listShowParameterF7SetCustom(new ListShowParameter(), billFormId, formId, caption, lookUp, showTitle,
                multiSelect);
    }

    /** Makes the list parameter a modal look-up of the bill's list form; here a look-up list is always one. */
    public static ListShowParameter listShowParameterF7SetCustom(ListShowParameter parameter, String billFormId,
                                                                 String formId, String caption, boolean lookUp,
                                                                 boolean showTitle, boolean multiSelect) {
        parameter.setBillFormId(billFormId);
        parameter.setFormId(formId);
        parameter.setCaption(caption);
        parameter.setShowTitle(showTitle);
        parameter.setMultiSelect(multiSelect);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }
}
