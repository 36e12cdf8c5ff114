package kd.tsc.tsirm.business.domain.appfile.service;

import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.SessionManager;

/**
 * 应聘档案列表
 */
public final class AppFileListHelper {

    private AppFileListHelper() {
    }

    /**
     * 列表重新加载后，刷新从它打开的仍开着的页面
     */
    public static void refreshChildViews(AbstractFormPlugin plugin) {
        for (IFormView child : SessionManager.getCurrent().getChildViews(plugin.getView().getPageId())) {
            child.invokeOperation("refresh");
        }
    }
}
