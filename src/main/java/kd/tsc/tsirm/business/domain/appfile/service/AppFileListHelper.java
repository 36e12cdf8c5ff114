package kd.tsc.tsirm.business.domain.appfile.service;

import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsirm.common.enums.AppFileStatusEnum;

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

    /**
     * 在流程中的候选人
     */
    public static QFilter getIsInProcessQFilter() {
        return new QFilter("filestatus", "=", AppFileStatusEnum.IN_PROCESS.getValue());
    }
}
