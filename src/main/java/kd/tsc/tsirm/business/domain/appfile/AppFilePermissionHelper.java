/*
 * Guards actions on application files in tsirm_appfile. Both callback handlers decide through
 * checkOperatePermission, which tests the current user's modify permission item under the app of
 * the plugin's page and shows an error notification when it is missing. inMyHandPermission
 * separately checks that the listed files have the current user as handler.
 */
package kd.tsc.tsirm.business.domain.appfile;

import java.util.Arrays;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 应聘档案的操作权限
 */
public final class AppFilePermissionHelper {

    /**
     * 修改权限项
     */
    private static final String PERM_ITEM_MODIFY = "4715a0df000000ac";

    private AppFilePermissionHelper() {
    }

    /**
     * 回调继续前校验当前用户仍可操作档案；不可操作时提示并返回 false
     */
    public static boolean handleCloseCallBckPermission(AbstractFormPlugin plugin, ClosedCallBackEvent event, List<?> rows) {
        return checkOperatePermission(plugin);
    }

    public static boolean handleConfirmCallBckPermission(AbstractFormPlugin plugin, MessageBoxClosedEvent event,
                                                         List<?> rows) {
        // Same permission check as the close callback, used for message box confirmations.
        return checkOperatePermission(plugin);
    }

    /**
     * 档案都由当前用户交付（handler）时为在手
     */
    public static boolean inMyHandPermission(List<Long> appFileIds) {
        long userId = RequestContext.get().getCurrUserId();
        // allMatch returns true for an empty list or when no listed id loads; ids with no file are
        // ignored, so only files that load must have this handler.
        return Arrays.stream(new HRBaseServiceHelper("tsirm_appfile").load("handler",
                new QFilter("id", "in", appFileIds).toArray())).allMatch(file -> file.getLong("handler.id") == userId);
    }

    private static boolean checkOperatePermission(AbstractFormPlugin plugin) {
        boolean hasPerm = PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(),
                plugin.getView().getFormShowParameter().getCheckRightAppId(), "tsirm_appfile", PERM_ITEM_MODIFY);
        // The error text comes from ResManager so it follows the user's language; it is shown
        // before false is returned.
        if (!hasPerm) {
            plugin.getView().showErrorNotification(ResManager.loadKDString("没有候选人的操作权限，请联系管理员。",
                    "AppFilePermissionHelper_0", "tsc-tsirm-business"));
        }
        return hasPerm;
    }
}
