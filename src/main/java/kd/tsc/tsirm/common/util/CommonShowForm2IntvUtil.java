/*
 * Opens a form inside a named container of the given view, passing each map entry as a custom
 * parameter. It returns the page id so the caller can reach the child page later.
 */
package kd.tsc.tsirm.common.util;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 在面试安排页面的容器中打开子页面
 */
public final class CommonShowForm2IntvUtil {

    private CommonShowForm2IntvUtil() {
    }

    /**
     * 带参数在容器中打开表单，返回其 pageId
     */
    public static String showForm(String formId, String targetKey, IFormView view, Map<String, Object> params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(targetKey);
        // params must not be null; an empty map adds no parameters.
        params.forEach(parameter::setCustomParam);
        view.showForm(parameter);
        return parameter.getPageId();
    }
}
