// Replacement for the base-data application: the page a page was opened from.
package kd.tsc.tsrbd.common.utils;

import kd.bos.form.IFormView;

public final class PageUtils {
    private PageUtils() {
    }

    public static IFormView getParentView(IFormView view) {
        return view.getParentView();
    }
}
