// Replacement for the base-data application: page ids, as the common page helper builds them.
package kd.tsc.tsrbd.business.infrastructure.utils;

public final class PageUtils {
    private PageUtils() {
    }

    public static kd.bos.form.IFormView getParentView(kd.bos.form.IFormView view) {
        return view.getParentView();
    }

    public static String getPageId(String pkId, String appId, String formId, String rootPageId) {
        return kd.tsc.tsrbd.common.util.PageUtils.getPageId(pkId, appId, formId, rootPageId);
    }
}
