// Replacement for the base-data application: small page helpers.
package kd.tsc.tsrbd.common.util;

import kd.bos.form.IFormView;
import kd.bos.form.control.Label;

public final class PageUtils {
    private PageUtils() {
    }

    public static void setLabelText(IFormView view, String labelKey, String text) {
        Label label = view.getControl(labelKey);
        label.setText(text);
    }
}
