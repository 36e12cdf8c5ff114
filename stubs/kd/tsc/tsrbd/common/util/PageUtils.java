// Replacement for the base-data application: small page helpers.
package kd.tsc.tsrbd.common.util;

import kd.bos.form.IFormView;
import kd.bos.form.control.Label;

public final class PageUtils {
    private PageUtils() {
    }

    /** The page id of a record's page under a main page: the same record opens on the same page. */
    public static String getPageId(String pkId, String appId, String formId, String rootPageId) {
        return rootPageId + "_" + appId + "_" + formId + "_" + pkId;
    }

    public static void setLabelText(IFormView view, String labelKey, String text) {
        Label label = view.getControl(labelKey);
        label.setText(text);
    }
}
